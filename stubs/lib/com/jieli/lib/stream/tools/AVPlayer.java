// Replacement of the device SDK's live-stream receiver (com.jieli.lib.stream): listens on the
// phone's local stream port; the drone connects and sends frames, each as four big-endian ints
// (kind 1 video / 2 audio / 3 photo, frame type, buffer type 1 front / 2 rear, length) and the
// bytes. Frames wait in a bounded queue and are handed to the OnRTStreamListener on one thread.
// A new player on a port takes it over from the player that held it.
package com.jieli.lib.stream.tools;

import android.util.Log;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class AVPlayer {
    private static final String TAG = "AVPlayer";
    private static final int KIND_VIDEO = 1;
    private static final int KIND_AUDIO = 2;
    private static final int KIND_PHOTO = 3;
    /** A stream counts as playing while its frames arrive at most this far apart. */
    private static final long PLAYING_GAP_MS = 1000;

    private static final class Frame {
        final int kind, frameType, buffType;
        final byte[] data;

        Frame(int kind, int frameType, int buffType, byte[] data) {
            this.kind = kind;
            this.frameType = frameType;
            this.buffType = buffType;
            this.data = data;
        }
    }

    private static final Map<Integer, AVPlayer> owners = new HashMap<>();

    private final LinkedBlockingDeque<Frame> queue = new LinkedBlockingDeque<>();
    private final long[] lastFrameAt = new long[3];
    private volatile int queueMax = 30;
    private volatile OnRTStreamListener listener;
    private volatile boolean destroyed;
    private ServerSocket server;
    private Socket stream;

    /** Binds the stream port; the other arguments are not used by this receiver. */
    public boolean createSocket(int port, int arg2, String arg3, int arg4) {
        synchronized (owners) {
            AVPlayer old = owners.get(port);
            if (old != null && old != this) {
                try {
                    old.destroy();
                } catch (AVPlayerException e) {
                    Log.w(TAG, "take over " + port + ": " + e);
                }
            }
            try {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(port));
                server = s;
                owners.put(port, this);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "bind " + port + ": " + e);
                return false;
            }
        }
    }

    /** The second value bounds the frame queue; when full the oldest frame is dropped. */
    public void setQueueMax(int a, int b, int c) {
        queueMax = Math.max(1, b);
    }

    public void startListening() throws AVPlayerException {
        if (server == null || destroyed) {
            throw new AVPlayerException("no stream socket");
        }
        Thread accept = new Thread(this::acceptLoop, "AVPlayer-accept");
        accept.setDaemon(true);
        accept.start();
        Thread dispatch = new Thread(this::dispatchLoop, "AVPlayer-dispatch");
        dispatch.setDaemon(true);
        dispatch.start();
    }

    public void setOnRTStreamListener(OnRTStreamListener l) {
        listener = l;
    }

    public void clearCache() throws AVPlayerException {
        if (destroyed) {
            throw new AVPlayerException("player destroyed");
        }
        queue.clear();
    }

    public void destroy() throws AVPlayerException {
        destroyed = true;
        synchronized (owners) {
            owners.values().remove(this);
        }
        listener = null;
        queue.clear();
        queue.offer(new Frame(0, 0, 0, new byte[0]));
        try {
            synchronized (this) {
                if (stream != null) {
                    stream.close();
                }
            }
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            throw new AVPlayerException(e.toString());
        }
    }

    public boolean isFrontStreamPlaying() {
        return isPlaying(1);
    }

    public boolean isRearStreamPlaying() {
        return isPlaying(2);
    }

    private synchronized boolean isPlaying(int buffType) {
        return stream != null && System.currentTimeMillis() - lastFrameAt[buffType] <= PLAYING_GAP_MS;
    }

    private void acceptLoop() {
        while (!destroyed) {
            try (Socket s = server.accept()) {
                synchronized (this) {
                    stream = s;
                }
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (true) {
                    int kind = in.readInt();
                    int frameType = in.readInt();
                    int buffType = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    synchronized (this) {
                        if (buffType == 1 || buffType == 2) {
                            lastFrameAt[buffType] = System.currentTimeMillis();
                        }
                    }
                    while (queue.size() >= queueMax) {
                        queue.pollFirst();
                    }
                    queue.offer(new Frame(kind, frameType, buffType, data));
                }
            } catch (IOException | RuntimeException e) {
                if (!destroyed) {
                    Log.i(TAG, "stream ended: " + e);
                }
            } finally {
                synchronized (this) {
                    stream = null;
                }
            }
        }
    }

    private void dispatchLoop() {
        while (!destroyed) {
            Frame f;
            try {
                f = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            OnRTStreamListener l = listener;
            if (l == null || destroyed) {
                continue;
            }
            switch (f.kind) {
                case KIND_VIDEO:
                    l.onVideo(f.data, f.frameType, f.buffType);
                    break;
                case KIND_AUDIO:
                    l.onAudio(f.data);
                    break;
                case KIND_PHOTO:
                    l.onPhoto(f.data);
                    break;
                default:
                    break;
            }
        }
    }
}
