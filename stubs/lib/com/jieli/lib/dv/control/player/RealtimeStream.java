/*
 * Replacement of the device client SDK (can't be had here): receiver of the device's live stream.
 * It binds a UDP port; each datagram is one frame, a header line "V|A <number> <type> <deviceTimeMs>"
 * and then the frame bytes (a JPEG for video). Frames go to the listeners on the receiving thread.
 * netMode 0 (LAN) receivers created with the device address only take datagrams from it and tell
 * the control client their port for the open request.
 */
package com.jieli.lib.dv.control.player;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream {
    /** onStateChanged value when the stream stops. */
    public static final int STATE_STOPPED = 5;
    private static volatile int lanPort;

    private final int netMode;
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket socket;
    private volatile Thread receiver;
    private volatile InetAddress device;
    private int soTimeout;
    private boolean deviceTimestamp;
    private int[] ports;
    private int[] otherPorts;
    private int width;
    private int height;
    private int frameRate;
    private int sampleRate;

    public RealtimeStream(int netMode) {
        this.netMode = netMode;
    }

    /** The port of the open LAN receiver, or 0. */
    public static int getLanPort() {
        return lanPort;
    }

    public void registerStreamListener(OnRealTimeListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unregisterStreamListener(OnRealTimeListener l) {
        listeners.remove(l);
    }

    public boolean isReceiving() {
        DatagramSocket s = socket;
        return s != null && !s.isClosed();
    }

    public boolean create(int port, String deviceAddress) {
        try {
            device = InetAddress.getByName(deviceAddress);
        } catch (IOException e) {
            return false;
        }
        return create(port);
    }

    public boolean create(int port) {
        if (isReceiving()) {
            return true;
        }
        final DatagramSocket s;
        try {
            s = new DatagramSocket(port);
        } catch (IOException e) {
            // reported from another thread, as every error is, so the caller's create() returns first
            final String msg = "cannot bind port " + port + ": " + e.getMessage();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyError(-1, msg);
                }
            }).start();
            return false;
        }
        socket = s;
        if (netMode == 0) {
            lanPort = port;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s);
            }
        }, "RealtimeStream-" + port);
        t.setDaemon(true);
        receiver = t;
        t.start();
        return true;
    }

    public void setSoTimeout(int ms) {
        soTimeout = ms;
    }

    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    public void configure(int[] ports, int[] other) {
        this.ports = ports;
        this.otherPorts = other;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
    }

    public void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public void close() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
            if (netMode == 0) {
                lanPort = 0;
            }
        }
        // The port is only free once the receiving thread has left its blocked receive.
        Thread t = receiver;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        close();
        listeners.clear();
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65536];
        try {
            s.setSoTimeout(soTimeout);
            while (socket == s) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                s.receive(packet);
                if (device != null && !device.equals(packet.getAddress())) {
                    continue;
                }
                handle(packet.getData(), packet.getLength());
            }
        } catch (SocketTimeoutException e) {
            close();
            notifyError(-2, "no frame for " + soTimeout + " ms");
        } catch (IOException e) {
            if (socket == s) {
                close();
                notifyError(-3, e.getMessage());
            }
        }
        for (OnRealTimeListener l : listeners) {
            l.onStateChanged(STATE_STOPPED);
        }
    }

    private void handle(byte[] data, int length) {
        int nl = 0;
        while (nl < length && data[nl] != '\n') nl++;
        if (nl >= length) {
            return;
        }
        String[] head = new String(data, 0, nl, StandardCharsets.UTF_8).split(" ");
        if (head.length < 4) {
            return;
        }
        int number;
        int type;
        long deviceTime;
        try {
            number = Integer.parseInt(head[1]);
            type = Integer.parseInt(head[2]);
            deviceTime = Long.parseLong(head[3]);
        } catch (NumberFormatException e) {
            return;
        }
        byte[] frame = Arrays.copyOfRange(data, nl + 1, length);
        long pts = deviceTimestamp ? deviceTime : System.currentTimeMillis();
        for (OnRealTimeListener l : listeners) {
            if ("V".equals(head[0])) {
                l.onVideo(number, type, frame, pts, deviceTime);
            } else if ("A".equals(head[0])) {
                l.onAudio(number, type, frame, pts, deviceTime);
            }
        }
    }

    private void notifyError(int error, String msg) {
        for (OnRealTimeListener l : listeners) {
            l.onError(error, msg);
        }
    }
}
