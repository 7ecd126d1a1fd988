/*
 * Callback pair for Wi-Fi: a connection with its WifiInfo, or an error type.
 */
package com.jieli.stream.dv.running2.interfaces;

import android.net.wifi.WifiInfo;

/**
 * Wi-Fi connection events.
 */
public interface OnWifiCallBack {
    void onConnected(WifiInfo info);

    void onError(int errorType);
}
