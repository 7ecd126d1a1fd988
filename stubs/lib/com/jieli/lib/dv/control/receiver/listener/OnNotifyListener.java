/*
 * Replacement of the device client SDK (can't be had here): receives the device's notifications.
 */
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

public interface OnNotifyListener {
    void onNotify(NotifyInfo notifyInfo);
}
