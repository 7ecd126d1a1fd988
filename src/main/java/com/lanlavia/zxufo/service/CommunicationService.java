/*
 * Started Android service that owns the device socket link through the CommandHub singleton and
 * turns device messages into app-wide broadcasts. onStartCommand reads an integer
 * "service_command" extra: 1 schedules socket creation 250 ms later, 2 closes the socket and 3
 * clears cached device status. Once connected, each StateInfo reaching onReceive is cached in
 * CommandManager by command number. It is then handled here (follow-up requests, file fetches
 * through ParseHelper, saved settings) or broadcast as special or generic data. A 0029 reply with
 * id "0" starts the version-file fetch; success requests 0037, and the 0037 reply sends the phone
 * time and requests 0012.
 */
package com.lanlavia.zxufo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.utils.CommandManager;
import com.lanlavia.zxufo.utils.IAction;
import com.lanlavia.zxufo.utils.IConstant;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.ShareUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备通讯服务
 */
public class CommunicationService extends Service implements ICommon, IAction, CommandHub.OnDeviceListener, IConstant {
    private final String tag = getClass().getSimpleName();
    private CommandHub mCommandHub;
    /**
     * A single shared SimpleDateFormat is not thread-safe, so formatting should stay on one
     * thread. Spaces separate the fields, e.g. "2020 01 02 03 04 05"; Locale.US keeps the digits
     * ASCII whatever the phone's locale.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US);

    /**
     * Background thread that fetches a named video-info text file from the device and, only after
     * that succeeds, the capture text; each fetch is tried twice. Results leave only as
     * broadcasts: the description-response action once the capture step ends, or the video-info
     * error action when both info attempts fail.
     */
    private class VideoInfoTxtAndCaptureTxt extends Thread {
        private String videoInfoTxtName;
        private int captureSize;

        VideoInfoTxtAndCaptureTxt(String videoInfoTxtName, int captureSize) {
            this.videoInfoTxtName = videoInfoTxtName;
            this.captureSize = captureSize;
        }

        private void getCaptureTxt(int captureSize) {
            // A negative captureSize skips the capture fetch and broadcasts the response at once,
            // so listeners still get a reply.
            if (captureSize >= 0) {
                ParseHelper.getInstance().requestCaptureText(getApplicationContext(), captureSize, new ParseHelper.ResponseListener() {
                    @Override
                    public void onResponse(boolean success) {
                        if (success) {
                            Intent intent = new Intent("com.jieli.stream.player_responding_video_desc_request");
                            sendBroadcast(intent);
                        } else {
                            // 失败时重试一次
                            ParseHelper.getInstance().requestCaptureText(getApplicationContext(), captureSize, new ParseHelper.ResponseListener() {
                                @Override
                                public void onResponse(boolean success) {
                                    // The retry broadcasts the response whether or not it
                                    // succeeded, so listeners are not left waiting after the
                                    // second capture attempt.
                                    Intent intent = new Intent("com.jieli.stream.player_responding_video_desc_request");
                                    sendBroadcast(intent);
                                }
                            });
                        }
                    }
                });
            } else {
                Intent intent = new Intent("com.jieli.stream.player_responding_video_desc_request");
                sendBroadcast(intent);
            }
        }

        @Override
        public void run() {
            ParseHelper.getInstance().requestVideoInfoText(getApplicationContext(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                @Override
                public void onResponse(boolean success) {
                    if (success) {
                        getCaptureTxt(captureSize);
                    } else {
                        // The first failure retries the same file once. A second failure logs and
                        // broadcasts the error action and never reaches the capture fetch.
                        ParseHelper.getInstance().requestVideoInfoText(getApplicationContext(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                            @Override
                            public void onResponse(boolean success) {
                                if (success) {
                                    getCaptureTxt(captureSize);
                                } else {
                                    Logger.e(tag, "Request " + videoInfoTxtName + " fail!");
                                    sendBroadcast(new Intent("com.jieli.stream.player_get_video_info_error"));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private final Handler mHandler = new Handler();
    /**
     * Guards the version-file fetch. It is set in onReceive before the thread starts and again in
     * getDeviceVersionInfo, then cleared when the response arrives. While it is set, further 0029
     * messages with id "0" start no second fetch. It is volatile because the worker thread and
     * callbacks write it while onReceive reads it.
     */
    private volatile boolean isRequest = false;
    /**
     * Runs on the handler's looper 250 ms after command 1. It sets the app version reported to the
     * device before creating the client, then registers this service for connection, error and
     * receive callbacks.
     */
    private Runnable createDeviceSocket = new Runnable() {
        @Override
        public void run() {
            Logger.w(tag, "appVersion =12");
            mCommandHub.setLocalAppVersion("12.0");
            mCommandHub.createClient();
            mCommandHub.setOnDeviceListener(CommunicationService.this);
        }
    };
    /**
     * Runs on a new thread started from onReceive and fetches "vermatch.txt". Only on success does
     * it request status 0037, which drives the time-sync step in onReceive. On failure isRequest
     * is cleared and nothing is requested, so the next 0029 with id "0" tries again.
     */
    private Runnable getDeviceVersionInfo = new Runnable() {
        @Override
        public void run() {
            isRequest = true;
            ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                @Override
                public void onResponse(boolean success) {
                    isRequest = false;
                    if (success) {
                        String json = ParseHelper.getInstance().getDeviceVersionMsg();
                        if (!TextUtils.isEmpty(json)) {
                        }
                        mCommandHub.requestStatus("1", "0037");
                    }
                }
            });
        }
    };

    private CommandManager mCommandManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(tag, "=====CommunicationService==onCreate=====");
        mCommandHub = CommandHub.getInstance();
        mCommandManager = CommandManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service. Nothing is done in
        // that case, and the service stays sticky.
        if (intent == null) {
            return Service.START_STICKY;
        }
        int cmd = intent.getIntExtra("service_command", -1);
        Logger.d(tag, "onStartCommand==========cmd=" + cmd);
        switch (cmd) {
            case 1:
                // Removing the pending runnable first means several quick "1" commands create the
                // client only once, 250 ms after the last one.
                mHandler.removeCallbacks(createDeviceSocket);
                mHandler.postDelayed(createDeviceSocket, 250);
                break;
            case 2:
                closeSocket();
                break;
            case 3:
                CommandManager.getInstance().clearDeviceStatus();
                break;
            default:
                break;
        }
        return Service.START_STICKY;
    }

    private void closeSocket() {
        // Cached status is cleared before the client closes, so readers don't see values left from
        // the old link.
        CommandManager.getInstance().clearDeviceStatus();
        mCommandHub.closeClient();
    }

    @Override
    public void onDestroy() {
        Logger.w(tag, "onDestroy=============");
        release();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.w(tag, "onTaskRemoved=============");
        release();
        // Stopping the service leads to onDestroy, which calls release a second time.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void release() {
        // Command 0034 with value 1 is sent before the client closes, while the link can still
        // carry it. The following lines then drop every pending handler callback, including a
        // queued createDeviceSocket, and clear the cached status.
        mCommandHub.sendCommand("1", "0034", "1");
        mCommandHub.closeClient();
        mHandler.removeCallbacksAndMessages(null);
        CommandManager.getInstance().clearDeviceStatus();
    }


    /**
     * 初始化TCP Socket连接成功
     */
    @Override
    public void onConnected() {
        sendBroadcast(new Intent("com.jieli.stream.player_init_ctp_socket_success"));
    }

    @Override
    public void onError(int error) {
        Intent intent = new Intent("com.jieli.stream.player_device_connection_error");
        intent.putExtra("device_connection_error", error);
        sendBroadcast(intent);
    }

    @Override
    public void onReceive(StateInfo stateInfo) {
        // Messages with no parameters are dropped here, because every later step reads
        // getParam()[0] as id.
        if (stateInfo == null || stateInfo.getParam() == null || stateInfo.getParam().length <= 0) {
            return;
        }

        Logger.e(tag, "put cmdNumber:" + stateInfo.getCmdNumber() + ", id=" + stateInfo.getParam()[0]);

        String id = stateInfo.getParam()[0];
        // Every message is cached under its command number before any special handling or
        // broadcast, including messages that the first switch ends early.
        CommandManager.getInstance().setDeviceStatus(stateInfo.getCmdNumber(), id);

        // In this first pass, 0014 and 0015 also copy their id into the 0027 entry. 0030, and 0001
        // with id "10", broadcast their own action and return, which skips the second switch.
        switch (stateInfo.getCmdNumber()) {
            case "0014":
                mCommandManager.setDeviceStatus("0027", id);
                break;
            case "0015":
                mCommandManager.setDeviceStatus("0027", id);

                break;
            case "0030":
                sendBroadcast(new Intent("com.jieli.stream.player_device_wifi_disabled"));
                return;
            case "0001":
                if ("10".equals(id)) {
                    sendBroadcast(new Intent("com.jieli.stream.player_device_in_usb_mode"));
                    return;
                }
                break;
            default:
                break;
        }

        // The second pass picks the reply: some numbers get dedicated handling, a listed set goes
        // out as special data and every other number goes out as generic data.
        switch (stateInfo.getCmdNumber()) {
            case "0037":
                Intent intent = new Intent("com.jieli.stream.player_request_ui_description");
                intent.putExtra("request_ui_description", stateInfo);
                sendBroadcast(intent);
                // This sends the phone's current time as command 0040 and then requests status
                // 0012, finishing the chain started by the 0037 request after the version file
                // loads.
                final String time = formatDateSplitSpace(new Date());
                mCommandHub.sendCommand("1", "0040", time);
                mCommandHub.requestStatus("1", "0012");
                break;
            case "0011":
                intent = new Intent("com.jieli.stream.player_sdcard_state");
                intent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(intent);
                break;
            case "0033":
                intent = new Intent("com.jieli.stream.player_allow_firmware_upgrade");
                intent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(intent);
                break;
            case "0034":
                intent = new Intent("com.jieli.stream.player_close_dev_wifi");
                intent.putExtra("close_dev_wifi", stateInfo);
                sendBroadcast(intent);
                break;
            case "0029":
                // -1、-2 表示设备拒绝连接
                if ("-1".equals(id) || "-2".equals(id)) {
                    intent = new Intent("com.jieli.stream.player_reject_connection");
                    intent.putExtra("reject_connection", id);
                    sendBroadcast(intent);
                } else if ("0".equals(id) && !isRequest) {
                    isRequest = true;
                    new Thread(getDeviceVersionInfo).start();
                }
                break;
            case "0041":
                if ("0".equals(id)) {
                    // When the status is "0", the second parameter names the video-info file,
                    // which is fetched with capture text at the current capture size.
                    String videoInfoTxtName = stateInfo.getParam()[1];
                    if (!TextUtils.isEmpty(videoInfoTxtName)) {
                        new VideoInfoTxtAndCaptureTxt(videoInfoTxtName, BaseApplication.getApplication().getCaptureSize()).start();
                    }
                }
                break;
            case "0052":
                if (stateInfo.getParam().length >= 1) {
                    // This stores the device-reported capture size that later video-info fetches
                    // pass on; a negative value makes them skip capture text. Integer.valueOf
                    // throws NumberFormatException if the id is not numeric.
                    int size = Integer.valueOf(id);
                    BaseApplication.getApplication().setCaptureSize(size);
                }
                break;
            case "0005":
                String ssid = stateInfo.getParam()[0];
                Logger.i(tag, "CMD_AP_SSID============ssid:" + ssid);
                if (!TextUtils.isEmpty(ssid)) {
                    // Only non-empty SSIDs are saved, so an empty reply keeps the previously
                    // stored value.
                    ShareUtil.saveWifiSSID(this, ssid);
                }
                break;
            case "0006":
                final String batchId = stateInfo.getParam()[0];
                if (!TextUtils.isEmpty(batchId)) {

                }
                break;
            case "0010":
                if (stateInfo.getParam().length >= 1) {
                    if ("1".equals(id)) {
                        sendBroadcast(new Intent("com.jieli.stream.player_format_sdcard"));
                    }
                }
                break;
            case "0004":
                // This clears all cached status, including the 0004 entry stored just above,
                // before the reset broadcast.
                mCommandManager.clearDeviceStatus();
                sendBroadcast(new Intent("com.jieli.stream.player_reset_device"));
                break;
            case "0026":
                Logger.i(tag, "stateInfo.getContent():" + stateInfo.getParam()[1]);
                break;
            case "0042":
            // 0001 and 0014/0015 reach this list after the first switch, so they also go out as
            // special data unless the first switch returned.
            case "0001":
            case "0007":
            case "0008":
            case "0009":
            case "0012":
            case "0013":
            case "0014":
            case "0015":
            case "0018":
            case "0019":
            case "0024":
            case "0025":
            case "0027":
            case "0028":
            case "0031":
            case "0032":
            case "0040":
            case "0043":
            case "0050":
            case "0051":
            case "0046":
            case "0054":
            case "0057":
            case "0056":
            case Constants.CMD_ADJUST_RESOU:
            case Constants.CMD_RECORD:
            case Constants.CMD_TAKE_PHOTO2:
            case Constants.CMD_1080P:
                intent = new Intent("com.jieli.stream.player_special_data");
                intent.putExtra("special_state", stateInfo);
                sendBroadcast(intent);
                break;
            default:
                // Only generic data also updates ParseHelper's state with the command number and
                // id.
                intent = new Intent("com.jieli.stream.player_generic_data");
                intent.putExtra("generic_state", stateInfo);
                sendBroadcast(intent);
                ParseHelper.getInstance().updateState(stateInfo.getCmdNumber(), id);
                break;
        }


    }

    private String formatDateSplitSpace(Date date) {
        return sDateFormat.format(date);
    }


}
