/*
 * Replacement of the device client SDK (can't be had here): texts for the error types the device
 * puts in its notifications.
 */
package com.jieli.lib.dv.control.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class Code {

    /** Marks a send result: 1 = sent, anything else = not sent. */
    @Target({ElementType.PARAMETER})
    public @interface ResponseCode {
    }

    public static String getCodeDescription(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 15:
                return "rear camera offline";
            case 16:
                return "no rear camera module";
            case 17:
                return "stream failure";
            default:
                return "error " + code;
        }
    }
}
