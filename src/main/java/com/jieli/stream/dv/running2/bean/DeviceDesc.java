package com.jieli.stream.dv.running2.bean;

/**
 * How the device is reached: net mode 0 = LAN (the phone on the device's Wi-Fi), 1 = the stream
 * receiver is made after the device confirms the open.
 */
public class DeviceDesc {
    /**
     * Only 0 and 1 have a described meaning. Any other value is stored as given.
     */
    private int netMode;

    public int getNetMode() {
        return netMode;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }
}
