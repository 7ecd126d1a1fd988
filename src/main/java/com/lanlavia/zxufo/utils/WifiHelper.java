package com.lanlavia.zxufo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanlavia.zxufo.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager: switching Wi-Fi on, scanning, picking networks by SSID, joining one, and
 * telling whether the phone is on the device's Wi-Fi.
 */
public class WifiHelper {
    private static final String TAG = "WifiHelper";
    private static WifiHelper instance;
    private final Context context;
    private final WifiManager wifiManager;

    public enum WifiCipherType {
        NONE, WPA
    }

    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Holds the application context so no Activity is kept. A different application context
     * replaces the instance.
     */
    public static synchronized WifiHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WifiHelper(app);
        }
        return instance;
    }

    public boolean isWifiClosed() {
        int state = wifiManager.getWifiState();
        // ENABLING and UNKNOWN both count as not closed.
        return state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING;
    }

    public boolean isWifiOpen() {
        return wifiManager.isWifiEnabled();
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public void startScan() {
        // Only requests a scan; results show up later through getScanResults.
        wifiManager.startScan();
    }

    /**
     * Scan results whose SSID starts with ssidOrPrefix (a full SSID or a prefix).
     */
    public List<ScanResult> getSpecifiedSSIDList(String ssidOrPrefix) {
        List<ScanResult> list = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return list;
        }
        for (ScanResult result : results) {
            // Quotes are stripped before matching. An empty prefix matches every result, including
            // results with an empty SSID.
            if (result.SSID != null && result.SSID.replace("\"", "").startsWith(ssidOrPrefix)) {
                list.add(result);
            }
        }
        return list;
    }

    /**
     * Adds the network and joins it; with NONE the password is not used.
     */
    public void addNetWorkAndConnect(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the key inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        Logger.d(TAG, "addNetWorkAndConnect " + ssid + " " + type + " id " + networkId);
        // -1 means the network could not be added. Nothing more is tried, and the caller is not
        // told.
        if (networkId != -1) {
            // Passing true disables the other saved networks, so the phone joins this one.
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * True when the phone is joined to the device's Wi-Fi (an SSID starting with
     * Constants.WIFI_PREFIX).
     */
    public boolean isOutSideWifi() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // getSSID may be returned inside quotes, so they are stripped before the prefix check.
        return info != null && info.getSSID() != null
                && info.getSSID().replace("\"", "").startsWith(Constants.WIFI_PREFIX);
    }
}
