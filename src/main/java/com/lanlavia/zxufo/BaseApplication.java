package com.lanlavia.zxufo;

import android.app.Application;
import android.content.pm.PackageManager;

import com.jieli.stream.dv.running2.bean.DeviceDesc;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;

/**
 * The app's Application: process-wide holder of the device state and the stick speed.
 */
public class BaseApplication extends Application {
    private static BaseApplication sApplication;

    /** Stick speed level 1..3; indexes speedRes[speed - 1]. */
    public static int speed = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static BaseApplication getApplication() {
        return sApplication;
    }

    private final DeviceSettingInfo deviceSettingInfo = new DeviceSettingInfo();
    private final DeviceDesc deviceDesc = new DeviceDesc();
    /** V2 device: the SD card is in, as the device last said. */
    private volatile boolean sdcardExist;
    /** V2 device: its id, given in its answer to the access request; local folders are kept per id. */
    private volatile String uuid = "";

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }

    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid == null ? "" : uuid;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
