/*
 * Creates the one shared DeviceClient on first use. release closes it and clears the field, so the
 * next getClient builds a fresh client. Both methods lock on the class.
 */
package com.jieli.stream.dv.running2.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the device control client.
 */
public class ClientManager {
    private static DeviceClient client;

    public static synchronized DeviceClient getClient() {
        if (client == null) {
            client = new DeviceClient();
        }
        return client;
    }

    public static synchronized void release() {
        if (client != null) {
            client.close();
            client = null;
        }
    }
}
