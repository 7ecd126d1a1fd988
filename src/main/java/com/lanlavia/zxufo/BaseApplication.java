package com.lanlavia.zxufo;

import android.app.Application;
import android.content.pm.PackageManager;

import com.jieli.stream.dv.running2.bean.DeviceDesc;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.lanlavia.zxufo.utils.FtpHandlerThread;
import com.litesuits.orm.LiteOrm;

/**
 * The app's Application: process-wide holder of the device state and the stick speed.
 */
public class BaseApplication extends Application {
    /**
     * Set in onCreate; null before the Application is created.
     */
    private static BaseApplication sApplication;

    /** Stick speed level 1..3; indexes speedRes[speed - 1]. */
    public static int speed = 1;

    /** Store of the queued video conversions. */
    public static LiteOrm liteOrm;

    private boolean sdcardState;
    private boolean isFirstReadData;
    private FtpHandlerThread workHandlerThread;

    /** Size of the device's capture text from status "0052"; negative until the device reports it. */
    private int captureSize = -1;

    /** Photo/video size to convert to: 0 keeps it, 2 means 1280x720, 3 means 1920x1080. */
    public static int convertResolution = 0;

    public static boolean isNeedConvertCommand = false;

    /**
     * Final and made with the app: callers change these shared objects, never swap them.
     */
    private final DeviceSettingInfo deviceSettingInfo = new DeviceSettingInfo();
    private final DeviceDesc deviceDesc = new DeviceDesc();
    /** V2 device: the SD card is in, as the device last said. */
    private volatile boolean sdcardExist;
    /** V2 device: its id, given in its answer to the access request; local folders are kept per id. */
    private volatile String uuid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run from here on can already reach getApplication().
        sApplication = this;
        // Opened once per process; another file name would leave the queued conversions behind in
        // the old file.
        liteOrm = new LiteOrm(this, "convert_video.db");
    }

    public static BaseApplication getApplication() {
        return sApplication;
    }

    public boolean isSdcardState() {
        return sdcardState;
    }

    public void setSdcardState(boolean sdcardState) {
        this.sdcardState = sdcardState;
    }

    public boolean getIsFirstReadData() {
        return isFirstReadData;
    }

    public void setIsFirstReadData(boolean isFirstReadData) {
        this.isFirstReadData = isFirstReadData;
    }

    public void setWorkHandlerThread(FtpHandlerThread workHandlerThread) {
        this.workHandlerThread = workHandlerThread;
    }

    public int getCaptureSize() {
        return captureSize;
    }

    public void setCaptureSize(int captureSize) {
        this.captureSize = captureSize;
    }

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
        // Never null, so callers can build folder names from it without a check.
        this.uuid = uuid == null ? "" : uuid;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package lookup fails.
            return "";
        }
    }
}
