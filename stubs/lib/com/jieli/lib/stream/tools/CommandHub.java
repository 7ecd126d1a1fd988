// Replacement of the device SDK's command client (com.jieli.lib.stream): one TCP connection to the
// drone's command port at Constants.DEVICE_HOST, in a line format of its own (tab-separated):
//   out: "VER\t<app version>" once connected, "REQ\t<type>\t<cmd>", "CMD\t<type>\t<cmd>\t<param>...",
//        "HB" every heartbeat interval
//   in:  "<cmd>\t<param>..." (replies and pushed status, each handed on as a StateInfo), "HB"
// Listener callbacks run in order on one worker thread.
package com.jieli.lib.stream.tools;

import android.util.Log;

import com.jieli.lib.stream.beans.StateInfo;
import com.lanlavia.zxufo.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandHub {
    private static final String TAG = "CommandHub";
    /** The drone's command port; ParseHelper fetches its text files there too. */
    static final int PORT = 2222;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /** onError codes: the connect failed, the link broke, no answer within three heartbeats. */
    private static final int ERROR_CONNECT = -1;
    private static final int ERROR_LOST = -2;
    private static final int ERROR_TIMEOUT = -3;

    public interface OnDeviceListener {
        void onConnected();

        void onError(int error);

        void onReceive(StateInfo stateInfo);
    }

    private interface Event {
        void deliver(OnDeviceListener listener);
    }

    private static final CommandHub sInstance = new CommandHub();

    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CommandHub-callbacks");
        t.setDaemon(true);
        return t;
    });
    private final List<Event> pending = new ArrayList<>();
    private OnDeviceListener listener;
    private Socket socket;
    private OutputStream out;
    private volatile String appVersion = "";
    private volatile int heartbeat;

    public static CommandHub getInstance() {
        return sInstance;
    }

    public void setLocalAppVersion(String version) {
        appVersion = version;
    }

    /** Interval in ms of the heartbeat sent on the next connection; 0 sends none. */
    public void setHeartbeat(int interval) {
        heartbeat = interval;
    }

    public void createClient() {
        Socket s = new Socket();
        synchronized (this) {
            closeLocked();
            socket = s;
        }
        callbacks.execute(pending::clear);
        Thread t = new Thread(() -> runClient(s), "CommandHub-reader");
        t.setDaemon(true);
        t.start();
    }

    public void setOnDeviceListener(OnDeviceListener l) {
        callbacks.execute(() -> {
            listener = l;
            if (l != null) {
                for (Event e : pending) {
                    e.deliver(l);
                }
                pending.clear();
            }
        });
    }

    public void closeClient() {
        synchronized (this) {
            closeLocked();
        }
    }

    public synchronized boolean isActive() {
        return socket != null && out != null && socket.isConnected() && !socket.isClosed();
    }

    public void requestStatus(String type, String cmdNumber) {
        send("REQ\t" + type + "\t" + cmdNumber);
    }

    public void sendCommand(String type, String cmdNumber, String... params) {
        StringBuilder line = new StringBuilder("CMD\t").append(type).append('\t').append(cmdNumber);
        for (String p : params) {
            line.append('\t').append(p);
        }
        send(line.toString());
    }

    private void send(String line) {
        synchronized (this) {
            if (out != null) {
                try {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    return;
                } catch (IOException e) {
                    Log.w(TAG, "send failed: " + e);
                }
            }
        }
        Log.w(TAG, "not connected, dropped: " + line);
    }

    private void closeLocked() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    private void post(Event e) {
        callbacks.execute(() -> {
            if (listener == null) {
                pending.add(e);
            } else {
                e.deliver(listener);
            }
        });
    }

    private void runClient(Socket s) {
        int error = ERROR_CONNECT;
        try {
            s.connect(new InetSocketAddress(Constants.DEVICE_HOST, PORT), CONNECT_TIMEOUT_MS);
            int interval = heartbeat;
            if (interval > 0) {
                s.setSoTimeout(interval * 3);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                if (socket != s) {
                    return;
                }
                out = s.getOutputStream();
            }
            error = ERROR_LOST;
            send("VER\t" + appVersion);
            post(OnDeviceListener::onConnected);
            if (interval > 0) {
                startHeartbeat(s, interval);
            }
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || "HB".equals(line)) {
                    continue;
                }
                String[] fields = line.split("\t", -1);
                StateInfo info = new StateInfo(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
                post(l -> l.onReceive(info));
            }
        } catch (SocketTimeoutException e) {
            error = error == ERROR_LOST ? ERROR_TIMEOUT : ERROR_CONNECT;
        } catch (IOException e) {
            Log.w(TAG, "link: " + e);
        }
        synchronized (this) {
            if (socket != s) {
                return;
            }
            closeLocked();
        }
        int code = error;
        Log.w(TAG, "connection error " + code);
        post(l -> l.onError(code));
    }

    private void startHeartbeat(Socket s, int interval) {
        Thread t = new Thread(() -> {
            while (true) {
                synchronized (this) {
                    if (socket != s) {
                        return;
                    }
                }
                send("HB");
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "CommandHub-heartbeat");
        t.setDaemon(true);
        t.start();
    }
}
