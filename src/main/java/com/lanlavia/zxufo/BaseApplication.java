package com.lanlavia.zxufo;

import android.app.Application;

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
}
