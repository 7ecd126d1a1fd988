/*
 * Replacement of the device client SDK (can't be had here): the control client to the device, one
 * TCP connection to its command port in the line format of Wire. Requests go out as PUT lines and
 * their send result comes back through SendResponse; the device's NOTIFY lines go to the notify
 * listeners. Callbacks are delivered on the main thread.
 */
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class DeviceClient {
    /** The device's command port. */
    public static final int COMMAND_PORT = 2227;
    private static final int CONNECT_TIMEOUT = 5000;
    /** The device sends CTP_KEEP_ALIVE every few seconds; silence this long means the link is lost. */
    private static final int KEEP_ALIVE_TIMEOUT = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DeviceClient-sender");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private volatile String address;
    private volatile Socket socket;

    /** Connects to the device's command port; the result comes as connect state 0 or -1. */
    public void create(final String deviceAddress) {
        address = deviceAddress;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    return;
                }
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(deviceAddress, COMMAND_PORT), CONNECT_TIMEOUT);
                    s.setSoTimeout(KEEP_ALIVE_TIMEOUT);
                } catch (IOException e) {
                    closeQuietly(s);
                    postState(-1);
                    return;
                }
                socket = s;
                postState(0);
                Thread reader = new Thread(new Reader(s), "DeviceClient-reader");
                reader.setDaemon(true);
                reader.start();
            }
        });
    }

    /** Closes the connection and ends the client; the listeners get state 1. */
    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            closeQuietly(s);
        }
        sender.shutdown();
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public String getAddress() {
        return address;
    }

    public String getConnectedIP() {
        Socket s = socket;
        return s != null && s.getInetAddress() != null ? s.getInetAddress().getHostAddress() : address;
    }

    public void registerConnectStateListener(OnConnectStateListener l) {
        if (l != null && !stateListeners.contains(l)) stateListeners.add(l);
    }

    public void unregisterConnectStateListener(OnConnectStateListener l) {
        stateListeners.remove(l);
    }

    public void registerNotifyListener(OnNotifyListener l) {
        if (l != null && !notifyListeners.contains(l)) notifyListeners.add(l);
    }

    public void unregisterNotifyListener(OnNotifyListener l) {
        notifyListeners.remove(l);
    }

    public void tryToAccessDevice(String appVersion, SendResponse r) {
        send("APP_ACCESS", params("ver", appVersion), r);
    }

    public void tryToRecordVideo(boolean start, SendResponse r) {
        send("VIDEO_CTRL", params("status", start ? "1" : "0"), r);
    }

    public void tryToTakePhoto(SendResponse r) {
        send("PHOTO_CTRL", params(), r);
    }

    public void tryToRTIntercom(boolean open, SendResponse r) {
        send("RT_TALK_CTL", params("status", open ? "1" : "0"), r);
    }

    public void tryToSaveCycVideo(SendResponse r) {
        send("VIDEO_CYC_SAVEFILE", params(), r);
    }

    public void tryToPut(SettingCmd cmd, SendResponse r) {
        send(cmd.getTopic(), cmd.getParams(), r);
    }

    /** cameraType 1 = front, 2 = rear. */
    public void tryToRequestMediaFiles(int cameraType, SendResponse r) {
        send(cameraType == 2 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", params(), r);
    }

    public void tryToRequestVideoCover(List<String> devicePaths, SendResponse r) {
        send("MULTI_COVER_FIGURE", paths(devicePaths), r);
    }

    public void tryToRequestVideoContentThumbnail(String path, int start, int interval, int count, SendResponse r) {
        send("THUMBNAILS", params("path", path, "offset", String.valueOf(start),
                "interval", String.valueOf(interval), "num", String.valueOf(count)), r);
    }

    public void tryToFileLock(String path, boolean lock, SendResponse r) {
        send("FILE_LOCK", params("path", path, "status", lock ? "1" : "0"), r);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse r) {
        send("FILES_DELETE", paths(paths), r);
    }

    public void tryToStreamingPush(boolean open, int width, int height, int fps, SendResponse r) {
        send("STREAMING_PUSH", params("status", open ? "1" : "0", "w", String.valueOf(width),
                "h", String.valueOf(height), "fps", String.valueOf(fps)), r);
    }

    /**
     * cameraType 1 = front, 2 = rear. The device sends the frames to the port of the LAN stream
     * receiver when one is open, else to its default port for that camera.
     */
    public void tryToOpenRTStream(int cameraType, int format, int width, int height, int frameRate, SendResponse r) {
        Map<String, String> p = params("format", String.valueOf(format), "w", String.valueOf(width),
                "h", String.valueOf(height), "fps", String.valueOf(frameRate));
        if (RealtimeStream.getLanPort() > 0) {
            p.put("port", String.valueOf(RealtimeStream.getLanPort()));
        }
        send(cameraType == 2 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM", p, r);
    }

    public void tryToCloseRTStream(int cameraType, SendResponse r) {
        send(cameraType == 2 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", params(), r);
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static Map<String, String> paths(List<String> paths) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < paths.size(); i++) {
            p.put("path_" + i, paths.get(i));
        }
        return p;
    }

    private void send(String topic, Map<String, String> params, final SendResponse r) {
        final String line = Wire.put(topic, params) + "\n";
        try {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    int code = write(line) ? 1 : -1;
                    if (r != null) {
                        postResponse(r, code);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // the client was closed
            if (r != null) {
                postResponse(r, -1);
            }
        }
    }

    private boolean write(String line) {
        Socket s = socket;
        if (s == null || s.isClosed()) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void postResponse(final SendResponse r, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                r.onResponse(code);
            }
        });
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : stateListeners) {
                    l.onStateChanged(state);
                }
            }
        });
    }

    private void postNotify(final NotifyInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnNotifyListener l : notifyListeners) {
                    l.onNotify(info);
                }
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private class Reader implements Runnable {
        private final Socket s;

        Reader(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            int state = 1;
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    NotifyInfo info = Wire.parseNotify(line);
                    if (info == null) {
                        continue;
                    }
                    if ("CTP_KEEP_ALIVE".equals(info.getTopic())) {
                        send("CTP_KEEP_ALIVE", params(), null);
                    }
                    postNotify(info);
                }
            } catch (SocketTimeoutException e) {
                state = 4;
            } catch (IOException e) {
                // a close from this side also ends the read with an exception
                state = socket == s ? 3 : 1;
            }
            if (socket == s) {
                socket = null;
            }
            closeQuietly(s);
            postState(state);
        }
    }
}
