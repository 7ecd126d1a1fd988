/*
 * Replacement of the device client SDK (can't be had here): the UDP command channel to the device
 * (stick values, stop/landing, heartbeat), one datagram per command in the line format of Wire.
 * NOTIFY datagrams coming back go to the notify listeners on the main thread.
 */
package com.jieli.lib.dv.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UDPClientImpl {
    private static UDPClientImpl instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "UDPClient-sender");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket socket;

    public static synchronized UDPClientImpl getInstance(Context context) {
        if (instance == null) {
            instance = new UDPClientImpl();
        }
        return instance;
    }

    /** Opens a fresh socket to ip:port, dropping the one before. */
    public synchronized void create(String ip, int port) {
        close();
        try {
            final DatagramSocket s = new DatagramSocket();
            s.connect(new InetSocketAddress(ip, port));
            socket = s;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s);
                }
            }, "UDPClient-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            socket = null;
        }
    }

    public synchronized void close() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    public void registerNotifyListener(OnNotifyListener l) {
        if (l != null && !notifyListeners.contains(l)) notifyListeners.add(l);
    }

    public void unregisterNotifyListener(OnNotifyListener l) {
        notifyListeners.remove(l);
    }

    /** Sends the command; the response is 1 when it went out, -1 otherwise. */
    public void tryToPut(SettingCmd cmd, final SendResponse r) {
        final byte[] data = Wire.put(cmd.getTopic(), cmd.getParams()).getBytes(StandardCharsets.UTF_8);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                DatagramSocket s = socket;
                if (s != null) {
                    try {
                        s.send(new DatagramPacket(data, data.length));
                        code = 1;
                    } catch (IOException ignored) {
                    }
                }
                if (r != null) {
                    final int result = code;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            r.onResponse(result);
                        }
                    });
                }
            }
        });
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                // also the way a closed or refused socket ends here
                if (s.isClosed()) return;
                continue;
            }
            final NotifyInfo info = Wire.parseNotify(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            if (info != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnNotifyListener l : notifyListeners) {
                            l.onNotify(info);
                        }
                    }
                });
            }
        }
    }
}
