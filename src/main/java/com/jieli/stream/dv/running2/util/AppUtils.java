package com.jieli.stream.dv.running2.util;

/**
 * Helpers of the V2 screens.
 */
public class AppUtils {

    /** http://ip:port/path, the device's files being served over HTTP. */
    public static String formatUrl(String ip, int port, String path) {
        if (path == null) {
            path = "";
        }
        return "http://" + ip + ":" + port + (path.startsWith("/") ? path : "/" + path);
    }

    /** 2 (rear) for a device path in the rear camera's folder /DCIM/2/, else 1 (front). */
    public static int getCameraType(String path) {
        return path != null && path.contains("/DCIM/2/") ? 2 : 1;
    }
}
