/*
 * Replacement of the device client SDK (can't be had here): result of sending one request,
 * 1 = sent, anything else = not sent. The device's answer comes later as a NotifyInfo.
 */
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
