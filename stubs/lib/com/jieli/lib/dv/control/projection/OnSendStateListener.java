/*
 * Replacement of the device client SDK (can't be had here): reports a talk-back send failure.
 */
package com.jieli.lib.dv.control.projection;

public interface OnSendStateListener {
    void onState(int state, String msg);
}
