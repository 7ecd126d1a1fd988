/*
 * Runs the app's home screen and picks one of two device paths from the current Wi-Fi network. An
 * SSID containing "_V2" selects the path driven by CommunicationService and the ClientManager
 * client; any other network starts DataHandlerService. initData fixes isV2, and onStart,
 * playClickEvent and onDestroy all branch on that flag, so each service they start or stop belongs
 * to the same path. On the V2 path, connectDevice registers a state listener and asks
 * CommunicationService to connect to the gateway IP, and the listener then sends the app version
 * to the device. Meanwhile a background thread checks for an APK update and broadcasts any
 * download paths it finds.
 */
package com.lanlavia.zxufo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.stream.dv.running2.interfaces.OnWifiCallBack;
import com.jieli.stream.dv.running2.ui.activity.sec.Playback2Activity;
import com.jieli.stream.dv.running2.ui.service.CommunicationService;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.FTPClientUtil;
import com.jieli.stream.dv.running2.util.ThumbLoader;
import com.jieli.stream.dv.running2.util.ThumbnailManager;
import com.jieli.stream.dv.running2.util.WifiHelper;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.service.DataHandlerService;
import com.lanlavia.zxufo.utils.LogFileUtil;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.ShareUtil;
import com.lanlavia.zxufo.utils.Tshow;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements OnWifiCallBack {
    private static final String TAG = "MainActivity";
    /**
     * Marker searched for in the SSID by initWifi; a network named "Cam_V2_01" would switch the
     * activity to the V2 path.
     */
    public static final String TAG_V2 = "_V2";
    private boolean isDownload = false;

    @BindView(R.id.rl_main)
    View rlMain;
    @BindView(R.id.iv_help)
    ImageView ivHelp;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.iv_play)
    ImageView ivPlay;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSON = 1;
    //WIFI连接助手
    public WifiHelper mWifiHelper;
    //是否是V2
    private boolean isV2 = false;
    /**
     * Holds the running update-check thread; initData starts a new one only while this is null,
     * and the thread sets it back to null on each of its exit paths.
     */
    private CheckAPKUpgrade checkAPKUpgrade;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initVariables() {
        Logger.d(TAG, "initVariables ");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

        // The permission request is asynchronous, so the Wi-Fi and service steps below run without
        // waiting for the user's answer.
        checkPermission();

        // initWifi also stores the flag through ShareUtil, so this field and the saved value
        // agree.
        isV2 = initWifi();

        // Non-V2 devices go through DataHandlerService; V2 devices connect straight to the gateway
        // address of the joined Wi-Fi network.
        if (!isV2)
            initDataConvertService();
        else
            connectDevice(mWifiHelper.getGateWay(this));

        //检查是否有升级文件
        if (checkAPKUpgrade == null) {
            checkAPKUpgrade = new CheckAPKUpgrade();
            checkAPKUpgrade.start();
        }
    }

    /**
     * 初始化数据转换服务
     */
    private void initDataConvertService() {
        //启动数据转换服务
        startService(new Intent(this, DataHandlerService.class));

    }


    /**
     * Only RECORD_AUDIO is tested: if it is missing, all five permissions are requested and log
     * setup waits for onRequestPermissionsResult; if it is granted, the log file is set up at
     * once.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            //申请所需权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_PERMISSON);

        } else {
            LogFileUtil.init(com.lanlavia.zxufo.Constants.FILE_BASE);
        }
    }


    /**
     * A null connection info or a null SSID counts as non-V2, and the result is saved before it is
     * returned.
     */
    private boolean initWifi() {
        ShareUtil.getV2Version(mContext);

        // The helper is created once, from the application context rather than this activity.
        if (mWifiHelper == null) {
            mWifiHelper = WifiHelper.getInstance(getApplicationContext());
        }
        WifiInfo wifiConnectionInfo = mWifiHelper.getWifiConnectionInfo();
        Logger.d(TAG, " wifiConnectionInfo " + wifiConnectionInfo);
        boolean isV2Ssid = false;
        if (wifiConnectionInfo != null) {
            // The test uses contains, not equals, so the marker may sit anywhere in the name,
            // including inside the quotes Android puts around SSIDs.
            if (wifiConnectionInfo.getSSID() != null && wifiConnectionInfo.getSSID().contains(TAG_V2))
                isV2Ssid = true;
        }

        ShareUtil.saveV2Version(mContext, isV2Ssid);
        return isV2Ssid;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every onStart, not only the first, while the V2 path is active; a
        // startService call on a running service delivers a new start request to it rather than
        // creating a second instance.
        if (isV2) {
            Intent intent = new Intent(this, CommunicationService.class);
            startService(intent);

        }
    }


    /**
     * 帮助点击事件
     */
    @OnClick(R.id.iv_help)
    void helpClickEvent(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * 设置点击事件
     */
    @OnClick(R.id.iv_setting)
    void settingClickEvent(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * 播放点击事件
     */
    @OnClick(R.id.iv_play)
    void playClickEvent(View view) {
        // The playback screen depends on the device type fixed in initData.
        startActivity(new Intent(this, isV2 ? Playback2Activity.class : PlayActivity.class));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_PERMISSON) {
            // The log file is on external storage, so the result checked is index 2,
            // WRITE_EXTERNAL_STORAGE by request order.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                LogFileUtil.init(com.lanlavia.zxufo.Constants.FILE_BASE);
            } else {
                Tshow.showShort(mContext, R.string.com_no_passim);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, " requestCode " + requestCode + " resultCode " + resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mWifiHelper.unregisterOnWifiCallback(this);

        // Teardown mirrors initData: the V2 path stops CommunicationService, removes the listener,
        // then releases the client and thumbnail loaders; otherwise only DataHandlerService is
        // stopped.
        if (isV2) {
            Intent intent = new Intent(this, CommunicationService.class);
            stopService(intent);
            // The listener is removed before ClientManager.release, while the client it was
            // registered on is still the current one.
            ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
            //Release the client and thumbnail resources.
            ClientManager.release();
            ThumbnailManager.release();
            ThumbLoader.getInstance().release();
        } else {
            stopService(new Intent(this, DataHandlerService.class));
        }

    }

    @Override
    public void onError(int errorCode) {

    }

    /**
     * Once a network is joined, its gateway address is taken as the device IP.
     */
    @Override
    public void onConnected(WifiInfo wifiInfo) {
        String gateWayIP = mWifiHelper.getGateWay(this);
        /*Second step:Connect Wi-Fi device*/
        connectDevice(gateWayIP);
    }

    /**
     * 检查APK升级的线程
     */
    private class CheckAPKUpgrade extends Thread {
        @Override
        public void run() {
            super.run();

            // Each early exit clears checkAPKUpgrade, so initData can start a new check later.
            if (!AppUtils.checkNetworkIsAvailable()) {
                checkAPKUpgrade = null;
                return;
            }

            String path = AppUtils.checkUpdateFilePath(getApplicationContext(), 1);
            // A null path, an empty path or the latest-version string means there is nothing to
            // update.
            if (TextUtils.isEmpty(path) || path.equals(getString(R.string.latest_version))) {
                checkAPKUpgrade = null;
                return;
            }

            Dbug.w(TAG, "有APK更新,更新路径：" + path);

            // Index 1 of the returned list, when present, is sent as the second update file after
            // the APK path; a null or one-item result sends the APK path alone.
            List<String> file = FTPClientUtil.getInstance().downLoadUpdateFile(path, 1, 1, null);
            List<String> updatePaths = new ArrayList<>();
            updatePaths.add(path);// apk
            if (file != null && file.size() > 1)
                updatePaths.add(file.get(1));// 升级包

            /*Send APK update broadcast*/
            Intent intent = new Intent("com.jieli.dv.running2_upgrade_file");
            Bundle bundle = new Bundle();
            bundle.putInt("update_type", 1);
            bundle.putStringArrayList("update_path", (ArrayList<String>) updatePaths);
            intent.putExtra("key_data", bundle);
            sendBroadcast(intent);

            checkAPKUpgrade = null;
        }
    }


    /**
     * Listener of device connect state.
     * Here use "com.jieli.dv.running2.control" lib be controlling dash camera.
     */
    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            Dbug.i(TAG, "--onStateChanged-- " + Constants.getConnectDescription(state));
            // Only state 0 leads to further action; -1 and 1 are logged as disconnects, 3 and 4
            // are logged with the current Wi-Fi state, and other states get only the log line
            // above.
            switch (state) {
                case 0:
                    Dbug.i(TAG, "Third, connect device success...");
                    //傳遞APP當前版本號給設備端
                    ClientManager.getClient().tryToAccessDevice(String.valueOf(BaseApplication.getApplication().getAppVersion()), new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                Dbug.e(TAG, "Send failed!!!");
                            }
                        }
                    });
                    break;
                case -1:
                case 1:
                    Dbug.e(TAG, "Disconnect with device!!! Code=" + state);
                    break;
                case 3:
                case 4:
                    // Reads the helper that initWifi created before any connection was requested.
                    Dbug.w(TAG, "error disconnected:WifiState=" + mWifiHelper.getWifiState());
                    break;
            }
        }
    };

    /**
     * Connect Wi-Fi device.
     *
     * @param gateWayIP device gateway IP
     */
    public void connectDevice(String gateWayIP) {
        // An existing connection is left alone, with no second listener registration or service
        // command.
        Dbug.i(TAG, "Second, connect device IP=" + gateWayIP + ", isConnected=" + ClientManager.getClient().isConnected());
        /*There is or not a connection to the Wi-Fi device*/
        if (!ClientManager.getClient().isConnected()) {
            /*Here use "com.jieli.dv.running2.control" lib be controlling dash camera.registerOnConnectStateListener*/
            ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
            Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
            // Command 1 asks the service to connect; an empty gateway sends the command without
            // the "connect_ip" extra.
            intent.putExtra("service_command", 1);
            if (!TextUtils.isEmpty(gateWayIP)) {
                intent.putExtra("connect_ip", gateWayIP);
            }
            // Started through the application context, so the request is not tied to this
            // activity.
            getApplicationContext().startService(intent);
        }
    }
}
