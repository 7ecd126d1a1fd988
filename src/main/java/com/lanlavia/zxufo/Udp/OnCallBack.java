/*
 * Receives Udp results: a success message or the caught exception.
 */
package com.lanlavia.zxufo.Udp;

public interface OnCallBack {
    void onSuccess(String msg);

    void onException(Exception msg);
}
