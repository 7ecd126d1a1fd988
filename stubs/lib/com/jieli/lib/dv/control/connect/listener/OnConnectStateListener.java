/*
 * Replacement of the device client SDK (can't be had here): connect-state callback of the control
 * client. States: 0 connected, 1 disconnected, -1 connect failed, 3 broken by an error, 4 keep-alive
 * lost.
 */
package com.jieli.lib.dv.control.connect.listener;

public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}
