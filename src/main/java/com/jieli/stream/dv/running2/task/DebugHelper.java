/*
 * startDebug opens a UDP socket on a free local port and posts the device host, DEVICE_PORT and
 * that local port to listeners. It then starts a daemon thread that runs measure until closeDebug
 * sets the socket field to null and closes the socket. The thread compares the shared volatile
 * socket with its own, so a restart after a close never revives an old loop. Every callback is
 * posted to the main thread and iterates the copy-on-write list, so listeners may register or
 * unregister from inside a callback.
 */
package com.jieli.stream.dv.running2.task;

import android.os.Handler;
import android.os.Looper;

import com.lanlavia.zxufo.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stream diagnostics: listens on a UDP port for the device's numbered test datagrams (a 4-byte
 * big-endian sequence number first) and reports once a second the bytes received per second and
 * the datagrams missing from the sequence. Listeners hear on the main thread.
 */
public class DebugHelper {
    /** The device's port the test datagrams come from. */
    private static final int DEVICE_PORT = 2228;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IDebugListener> listeners = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket socket;

    public void registerDebugListener(IDebugListener l) {
        // Null and duplicate registrations are ignored, so each listener hears each report once.
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unregisterDebugListener(IDebugListener l) {
        listeners.remove(l);
    }

    public synchronized void startDebug() {
        if (socket != null) {
            return;
        }
        final DatagramSocket s;
        try {
            s = new DatagramSocket();
            // The one-second receive timeout lets the loop send reports and notice closeDebug even
            // when no datagram arrives.
            s.setSoTimeout(1000);
        } catch (IOException e) {
            // Error code -1 means the socket could not be created; measure uses -2 when receiving
            // fails later.
            post(-1, e.getMessage(), 0, 0, false);
            return;
        }
        socket = s;
        final int listenerPort = s.getLocalPort();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDebugListener l : listeners) {
                    l.onStartDebug(Constants.DEVICE_HOST, DEVICE_PORT, listenerPort);
                }
            }
        });
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                measure(s);
            }
        }, "DebugHelper");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void closeDebug() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            // Closing makes a blocked receive throw; measure then sees the field no longer matches
            // and returns without an error report.
            s.close();
        }
    }

    private void measure(DatagramSocket s) {
        byte[] buf = new byte[65536];
        long lastSeq = -1;
        int bytes = 0;
        int lost = 0;
        long since = System.currentTimeMillis();
        while (socket == s) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
                if (packet.getLength() >= 4) {
                    // The first four bytes are read as a signed int and masked to unsigned, so
                    // bytes FF FF FF FF give 4294967295 rather than -1.
                    long seq = ByteBuffer.wrap(buf, 0, 4).getInt() & 0xffffffffL;
                    // Only forward jumps count as loss: after 10, receiving 13 adds 2 (for 11 and
                    // 12). A repeated or lower number moves lastSeq back without counting
                    // anything.
                    if (lastSeq >= 0 && seq > lastSeq + 1) {
                        lost += (int) (seq - lastSeq - 1);
                    }
                    lastSeq = seq;
                }
                // Datagrams shorter than four bytes carry no sequence number but still count
                // toward the byte rate.
                bytes += packet.getLength();
            } catch (SocketTimeoutException e) {
                // a quiet second still gets its report
            } catch (IOException e) {
                if (socket == s) {
                    post(-2, e.getMessage(), 0, 0, false);
                }
                return;
            }
            long now = System.currentTimeMillis();
            if (now - since >= 1000) {
                // The rate is scaled by the real elapsed time: 150000 bytes over 1200 ms is
                // reported as 125000 bytes per second.
                post(0, null, (int) (bytes * 1000L / (now - since)), lost, true);
                bytes = 0;
                lost = 0;
                // The counters restart for every window, so each report covers only its own
                // interval.
                since = now;
            }
        }
    }

    private void post(final int code, final String msg, final int speed, final int lost, final boolean result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDebugListener l : listeners) {
                    if (result) {
                        l.onDebugResult(speed, lost);
                    } else {
                        l.onError(code, msg);
                    }
                }
            }
        });
    }
}
