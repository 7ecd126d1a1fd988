/*
 * Starts the device control link and turns the device's notifications into app state. onCreate
 * registers one listener on the shared client from ClientManager. A start with service_command 1
 * connects to the given address or the default one. onDestroy removes the listener again. The
 * listener writes into BaseApplication and its DeviceSettingInfo, where other screens read the
 * values.
 */
package com.jieli.stream.dv.running2.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;

import java.util.Map;

/**
 * The V2 device link: service_command 1 opens the control client to connect_ip (the device's
 * address when absent). While it runs, the device's notifications keep BaseApplication's device
 * state up to date.
 */
public class CommunicationService extends Service {
    private static final String TAG = "CommunicationService";

    private final OnNotifyListener deviceStateListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo notifyInfo) {
            // Nothing changes for a notification that is null, has a non-zero error type, has no
            // params or has no topic.
            if (notifyInfo == null || notifyInfo.getErrorType() != 0 || notifyInfo.getParams() == null
                    || TextUtils.isEmpty(notifyInfo.getTopic())) {
                return;
            }
            BaseApplication app = BaseApplication.getApplication();
            DeviceSettingInfo settings = app.getDeviceSettingInfo();
            Map<String, String> params = notifyInfo.getParams();
            // Topics not listed below are ignored.
            switch (notifyInfo.getTopic()) {
                case "APP_ACCESS":
                    // The uuid is stored only when its key is present, so an access notice without
                    // it keeps the old value.
                    if (params.containsKey("uuid")) {
                        app.setUUID(params.get("uuid"));
                    }
                    break;
                case "SD_STATUS":
                    app.setSdcardExist("1".equals(params.get("online")));
                    break;
                case "VIDEO_CTRL":
                    // Status "1" stores recording state 1; any other or missing status, e.g. "0",
                    // stores 2.
                    settings.setRecordState("1".equals(params.get("status")) ? 1 : 2);
                    break;
                case "PULL_VIDEO_STATUS":
                    settings.setExistRearView("1".equals(params.get("status")));
                    break;
                case "RT_TALK_CTL":
                    settings.setRTVoice("1".equals(params.get("status")));
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null allows no binding, so the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ClientManager.getClient().registerNotifyListener(deviceStateListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other command keeps the service running but does not connect.
        if (intent != null && intent.getIntExtra("service_command", 0) == 1) {
            String ip = intent.getStringExtra("connect_ip");
            if (TextUtils.isEmpty(ip)) {
                ip = Constants.DEVICE_HOST;
            }
            Dbug.i(TAG, "connect device " + ip);
            ClientManager.getClient().registerNotifyListener(deviceStateListener);
            ClientManager.getClient().create(ip);
        }
        // After killing the service, the system does not recreate it unless starts are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the service ends, so the client stops calling into this
        // instance.
        ClientManager.getClient().unregisterNotifyListener(deviceStateListener);
        super.onDestroy();
    }
}
