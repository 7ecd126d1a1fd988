// Drone stand-in, first generation: the command channel on TCP port 2222 (tab-separated lines:
// "VER\t<app version>", "REQ\t<type>\t<cmd>", "CMD\t<type>\t<cmd>\t<param>...", "HB", and
// "GET\t<name>" for a text file), answered from a small state table with the parameter layouts the
// app reads; after the phone's time (0040) it reports its SD card (0011) and video info text
// (0041). Opening the stream (command 0050) starts V1Stream to the phone; it also owns V1Ftp.
// Every line received is kept in order for tests to check.
package drone;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V1Drone implements Closeable {
    static final int PORT = 2222;
    private static final String VIDEO_INFO = "video_info.txt";
    private static final String CAPTURE = "capture.txt";
    private static final int US_PER_FRAME = 100000;

    private final ServerSocket server;
    private final V1Ftp ftp;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String[]> state = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private V1Stream stream;

    V1Drone(String host) throws IOException {
        texts.put("vermatch.txt", "{\"firmware\":\"V1.0.3\",\"app\":[\"12.0\"]}");
        texts.put(VIDEO_INFO, "{\"video\":[{\"w\":640,\"h\":480,\"level\":[1,5,9]},{\"w\":1280,\"h\":720,\"level\":[1,5,9]}]}");
        texts.put(CAPTURE, "{\"photo\":[\"640x480\",\"1280x720\"]}");
        put("0001", "0");
        put("0005", "Wifi_Drone_V1");
        put("0011", "1", "7350");
        put("0012", "1");
        put("0024", "1");
        put("0027", "0");
        put("0028", "0");
        put("0037", "0");
        put("0041", "0", VIDEO_INFO);
        put("0050", "0", "1", "0", "640", "480", "1", "" + US_PER_FRAME, "1");
        put("0052", "" + texts.get(CAPTURE).getBytes(StandardCharsets.UTF_8).length);
        put("0054", "0");
        put("0056", "0");
        put("0057", "0");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, PORT));
        try {
            ftp = new V1Ftp(host);
        } catch (IOException e) {
            server.close();
            throw e;
        }
        Thread accept = new Thread(this::acceptLoop, "drone-v1-commands");
        accept.setDaemon(true);
        accept.start();
    }

    /** The lines received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The value the state table holds for a command number, or null. */
    public synchronized String[] state(String cmd) {
        return state.get(cmd);
    }

    /** Frames sent by the live stream so far; 0 while it is closed. */
    public synchronized int framesSent() {
        return stream == null ? 0 : stream.framesSent;
    }

    /** The FTP server's SD card folder. */
    public java.io.File sdCard() {
        return ftp.sdCard;
    }

    /** Sets the value the state table holds for a command number (e.g. "0011" "0": no SD card). */
    public synchronized void put(String cmd, String... params) {
        state.put(cmd, params);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "drone-v1-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = c.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                String[] f = line.split("\t", -1);
                String reply;
                synchronized (this) {
                    reply = answer(f, c.getInetAddress());
                }
                if (reply != null) {
                    synchronized (out) {
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
                if ("GET".equals(f[0])) {
                    return;
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    /** The reply to one line (possibly several lines), or null for none. */
    private String answer(String[] f, InetAddress phone) {
        switch (f[0]) {
            case "HB":
                return "HB\n";
            case "VER":
                return line("0029", f.length > 1 && !f[1].isEmpty() ? "0" : "-1");
            case "GET":
                String text = f.length > 1 ? texts.get(f[1]) : null;
                if (text == null) {
                    return "ERR\tno such file\n";
                }
                byte[] b = text.getBytes(StandardCharsets.UTF_8);
                return "OK\t" + b.length + "\n" + text;
            case "REQ":
                if (f.length < 3) {
                    return null;
                }
                String[] v = state.get(f[2]);
                return v == null ? line(f[2], "-1") : line(f[2], v);
            case "CMD":
                return f.length < 3 || !"1".equals(f[1]) ? null : command(f[2], Arrays.copyOfRange(f, 3, f.length), phone);
            default:
                return null;
        }
    }

    /** Device commands (type 1); flight controls (type 2) are only recorded. */
    private String command(String cmd, String[] p, InetAddress phone) {
        switch (cmd) {
            case "0050":
                String level = p.length > 0 ? p[0] : "1";
                boolean hd = p.length > 1 && "1".equals(p[1]);
                String w = hd ? "1280" : "640";
                String h = hd ? "720" : "480";
                closeStream();
                stream = new V1Stream(phone, Integer.parseInt(w), Integer.parseInt(h), US_PER_FRAME);
                put("0050", "0", level, "1", w, h, level, "" + US_PER_FRAME, "1");
                put("0054", "1");
                return line("0050", state.get("0050"));
            case "0051":
                closeStream();
                String[] s = state.get("0050").clone();
                s[2] = "0";
                put("0050", s);
                put("0054", "0");
                return line("0051", "0");
            case "0040":
                // Once the phone's time is set the device reports its SD card and video info.
                put("0040", p);
                return line("0040", "0") + line("0011", state.get("0011")) + line("0041", state.get("0041"));
            case "0014":
                put("0027", "1");
                return line("0014", "1");
            case "0015":
                put("0027", "0");
                return line("0015", "0");
            default:
                if (p.length > 0) {
                    put(cmd, p);
                }
                return line(cmd, p.length > 0 ? p : new String[]{"0"});
        }
    }

    private void closeStream() {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    private static String line(String cmd, String... params) {
        return cmd + "\t" + String.join("\t", params) + "\n";
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            closeStream();
        }
        server.close();
        synchronized (clients) {
            for (Socket s : clients) {
                s.close();
            }
        }
        ftp.close();
    }
}
