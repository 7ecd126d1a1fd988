package com.jieli.stream.dv.running2.util;

import com.jieli.lib.dv.control.UDPClientImpl;
import com.lanlavia.zxufo.BaseApplication;

/**
 * Hands out the UDP command channel (stick values), the same client Playback2Activity creates.
 */
public class UdpClientManager {

    public static UDPClientImpl getClient() {
        // Always asks with the application context, so the client keeps no screen alive.
        return UDPClientImpl.getInstance(BaseApplication.getApplication());
    }
}
