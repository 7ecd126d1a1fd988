package com.lanlavia.zxufo.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The last value the device reported for each command number. Written from the device callback
 * thread, read on the UI thread.
 */
public class CommandManager {
    private static final CommandManager sInstance = new CommandManager();
    /**
     * ConcurrentHashMap rejects null keys and values, hence the checks below.
     */
    private final ConcurrentHashMap<String, String> deviceStatus = new ConcurrentHashMap<>();

    public static CommandManager getInstance() {
        return sInstance;
    }

    public void setDeviceStatus(String cmdNumber, String value) {
        // A null is dropped, so the earlier value stays.
        if (cmdNumber != null && value != null) {
            deviceStatus.put(cmdNumber, value);
        }
    }

    /**
     * Returns null when the device has not reported this command number.
     */
    public String getDeviceStatus(String cmdNumber) {
        return cmdNumber == null ? null : deviceStatus.get(cmdNumber);
    }

    public void clearDeviceStatus() {
        // Afterwards every status reads null until the device reports it again.
        deviceStatus.clear();
    }
}
