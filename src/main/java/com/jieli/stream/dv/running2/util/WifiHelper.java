package com.jieli.stream.dv.running2.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jieli.stream.dv.running2.interfaces.OnWifiCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi state of the phone: the network it is joined to and its gateway, which is the device.
 */
public class WifiHelper {
    private static WifiHelper instance;
    private final Context context;
    private final WifiManager wifiManager;
    private final List<OnWifiCallBack> callbacks = new ArrayList<>();

    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        // Only the application context is kept, so the singleton never holds a screen.
        Context app = context.getApplicationContext();
        // A different application context replaces the instance so the kept context matches the
        // caller's.
        if (instance == null || instance.context != app) {
            instance = new WifiHelper(app);
        }
        return instance;
    }

    public WifiInfo getWifiConnectionInfo() {
        // Null when the phone gives no Wi-Fi service.
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The gateway of the joined Wi-Fi as a dotted address, or null when there is none. */
    public String getGateWay(Context context) {
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        // A gateway of 0 means none is known, e.g. when not joined, and gives null.
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        int ip = dhcp.gateway;
        // The lowest byte is the first part: 0x0101A8C0 gives 192.168.1.1. & 0xFF drops the sign
        // bits the shift copies in, so each part stays 0..255.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public void unregisterOnWifiCallback(OnWifiCallBack callBack) {
        callbacks.remove(callBack);
    }

    public int getWifiState() {
        return wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
    }
}
