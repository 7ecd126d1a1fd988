// Replacement of the device SDK's text-file helper (com.jieli.lib.stream): fetches a named text
// file from the drone's command port on a short connection of its own ("GET\t<name>" out,
// "OK\t<length>" and the bytes, or "ERR\t<reason>", back), keeps a copy in the app's cache folder
// and answers each request once, on the calling thread.
package com.jieli.lib.stream.tools;

import android.content.Context;
import android.util.Log;

import com.lanlavia.zxufo.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParseHelper {
    private static final String TAG = "ParseHelper";
    /** The drone's capture description, whose length the "0052" reply announces. */
    private static final String CAPTURE_TEXT = "capture.txt";
    private static final int TIMEOUT_MS = 3000;

    public interface ResponseListener {
        void onResponse(boolean success);
    }

    private static final ParseHelper sInstance = new ParseHelper();

    private final Map<String, String> states = new ConcurrentHashMap<>();
    private volatile String deviceVersionMsg = "";

    public static ParseHelper getInstance() {
        return sInstance;
    }

    public void requestVideoInfoText(Context ctx, String fileName, ResponseListener l) {
        l.onResponse(fetch(ctx, fileName, -1) != null);
    }

    /** Succeeds only when the text has the size the device announced. */
    public void requestCaptureText(Context ctx, int captureSize, ResponseListener l) {
        l.onResponse(fetch(ctx, CAPTURE_TEXT, captureSize) != null);
    }

    public void requestDeviceVersionText(Context ctx, String fileName, ResponseListener l) {
        String text = fetch(ctx, fileName, -1);
        if (text != null) {
            deviceVersionMsg = text;
        }
        l.onResponse(text != null);
    }

    public String getDeviceVersionMsg() {
        return deviceVersionMsg;
    }

    /** Keeps the last value of a generic device state. */
    public void updateState(String cmdNumber, String value) {
        if (cmdNumber != null && value != null) {
            states.put(cmdNumber, value);
        }
    }

    private String fetch(Context ctx, String fileName, int expectedSize) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(Constants.DEVICE_HOST, CommandHub.PORT), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            out.write(("GET\t" + fileName + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            String[] head = readLine(in).split("\t");
            if (!"OK".equals(head[0]) || head.length < 2) {
                Log.w(TAG, fileName + ": " + String.join(" ", head));
                return null;
            }
            byte[] data = new byte[Integer.parseInt(head[1])];
            in.readFully(data);
            if (expectedSize >= 0 && data.length != expectedSize) {
                Log.w(TAG, fileName + ": " + data.length + " bytes, expected " + expectedSize);
                return null;
            }
            File copy = new File(ctx.getCacheDir(), new File(fileName).getName());
            try (FileOutputStream f = new FileOutputStream(copy)) {
                f.write(data);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, fileName + ": " + e);
            return null;
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
