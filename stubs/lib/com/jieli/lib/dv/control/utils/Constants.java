/*
 * Replacement of the device client SDK (can't be had here): texts for the control client's
 * connect states.
 */
package com.jieli.lib.dv.control.utils;

public class Constants {

    public static String getConnectDescription(int state) {
        switch (state) {
            case 0:
                return "connected";
            case 1:
                return "disconnected";
            case -1:
                return "connect failed";
            case 3:
                return "disconnected by error";
            case 4:
                return "keep-alive lost";
            default:
                return "unknown state " + state;
        }
    }
}
