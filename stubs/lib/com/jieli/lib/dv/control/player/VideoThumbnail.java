/*
 * Replacement of the device client SDK (can't be had here): receiver of the cover pictures the
 * device sends after a cover request. It connects to the device's cover port and reads, per
 * picture, a header line "COVER <path> <width> <height> <timeMs> <length>" (path URL-encoded) and
 * then the picture bytes, handing each to the OnFrameListener on the receiving thread.
 */
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class VideoThumbnail {
    private volatile Socket socket;
    private volatile OnFrameListener listener;

    public boolean create(final int port, final String deviceAddress) {
        close();
        // the caller sets this stream's listener right after create(); frames wait for it
        listener = null;
        final Socket s = new Socket();
        socket = s;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(deviceAddress, port), 5000);
                    read(s, new DataInputStream(s.getInputStream()));
                } catch (IOException ignored) {
                    // closed or the device went away: no more covers
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }, "VideoThumbnail");
        t.setDaemon(true);
        t.start();
        return true;
    }

    public synchronized void setOnFrameListener(OnFrameListener l) {
        listener = l;
        notifyAll();
    }

    public boolean close() {
        Socket s = socket;
        socket = null;
        if (s == null) {
            return true;
        }
        try {
            s.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void read(Socket s, DataInputStream in) throws IOException {
        String line;
        while ((line = readLine(in)) != null) {
            String[] head = line.split(" ");
            if (head.length < 6 || !"COVER".equals(head[0])) {
                continue;
            }
            byte[] data = new byte[Integer.parseInt(head[5])];
            in.readFully(data);
            PictureInfo info = new PictureInfo(URLDecoder.decode(head[1], "UTF-8"), Integer.parseInt(head[2]),
                    Integer.parseInt(head[3]), Long.parseLong(head[4]));
            OnFrameListener l = awaitListener(s);
            if (l != null) {
                l.onFrame(data, info);
            }
        }
    }

    private synchronized OnFrameListener awaitListener(Socket s) {
        while (listener == null && socket == s) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return listener;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            sb.append((char) c);
        }
        return c == -1 && sb.length() == 0 ? null : new String(sb.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
