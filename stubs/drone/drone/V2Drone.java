/*
 * The drone stand-in's second-generation (V2) side: the camera module's command channel (TCP 2227,
 * lines "PUT <topic> k=v&..." in, "NOTIFY <topic> <errorType> k=v&..." out, values URL-encoded),
 * UDP control puts on 2228, talk-back audio on UDP 2230, cover pictures on TCP 2226, its SD card
 * over HTTP on 8080, and live JPEG frames sent by UDP to the phone once a stream is opened. It
 * records every line it receives.
 */
package drone;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2Drone {
    public static final int COMMAND_PORT = 2227;
    public static final int UDP_PORT = 2228;
    public static final int COVER_PORT = 2226;
    public static final int HTTP_PORT = 8080;
    public static final int TALK_PORT = 2230;
    /** Where the phone receives each camera's stream unless the open request names a port. */
    public static final int FRONT_STREAM_PORT = 2224;
    public static final int REAR_STREAM_PORT = 2225;
    public static final String UUID = "a1b2c3d4";

    private static V2Drone instance;

    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<String> udpPuts = new CopyOnWriteArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** The SD card: device path to file. */
    private final Map<String, MediaFile> card = Collections.synchronizedMap(new LinkedHashMap<String, MediaFile>());
    private final List<String> pendingCovers = new CopyOnWriteArrayList<>();
    private final ServerSocket commandServer;
    private final ServerSocket coverServer;
    private final DatagramSocket udp;
    private final DatagramSocket talk;
    private volatile long talkBytes;
    private final HttpServer http;
    private volatile boolean running = true;
    private volatile boolean sdcard = true;
    private volatile boolean recording;
    private volatile Thread streamThread;
    private int fileNumber;

    private V2Drone(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        commandServer = new ServerSocket(COMMAND_PORT, 5, address);
        coverServer = new ServerSocket(COVER_PORT, 5, address);
        udp = new DatagramSocket(new InetSocketAddress(address, UDP_PORT));
        talk = new DatagramSocket(new InetSocketAddress(address, TALK_PORT));
        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 5);
        http.createContext("/", exchange -> {
            byte[] body = serve(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        addFile("/DCIM/1/", true, 10);
        addFile("/DCIM/1/", false, 0);
    }

    public static synchronized void start(String host) throws IOException {
        if (instance != null) return;
        V2Drone d = new V2Drone(host);
        d.http.start();
        daemon("v2-command", d::acceptCommands);
        daemon("v2-cover", d::acceptCovers);
        daemon("v2-udp", d::receiveUdp);
        daemon("v2-talk", d::receiveTalk);
        daemon("v2-keepalive", d::keepAlive);
        instance = d;
    }

    public static synchronized void stop() {
        V2Drone d = instance;
        instance = null;
        if (d == null) return;
        d.running = false;
        d.stopStream();
        close(d.commandServer);
        close(d.coverServer);
        d.udp.close();
        d.talk.close();
        d.http.stop(0);
        for (Client c : d.clients) close(c.socket);
    }

    /** Command lines received on the TCP channel, in order. */
    public static List<String> commands() {
        return instance == null ? Collections.<String>emptyList() : new ArrayList<>(instance.commands);
    }

    /** Lines received on UDP 2228, in order. */
    public static List<String> udpPuts() {
        return instance == null ? Collections.<String>emptyList() : new ArrayList<>(instance.udpPuts);
    }

    /** Bytes of talk-back audio received on UDP 2230. */
    public static long talkBytes() {
        return instance == null ? 0 : instance.talkBytes;
    }

    /** Takes the SD card out or puts it in, telling the phone. */
    public static void setSdcard(boolean in) {
        V2Drone d = instance;
        d.sdcard = in;
        d.notifyClients("SD_STATUS", 0, "online", in ? "1" : "0");
    }

    private void acceptCommands() {
        while (running) {
            try {
                Socket s = commandServer.accept();
                Client c = new Client(s);
                clients.add(c);
                daemon("v2-client", () -> serveClient(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveClient(Client c) {
        try {
            InputStream in = c.socket.getInputStream();
            String line;
            while ((line = readLine(in)) != null) {
                commands.add(line);
                String[] parts = line.split(" ", 3);
                if (parts.length >= 2 && "PUT".equals(parts[0])) {
                    handle(c, parts[1], decode(parts.length > 2 ? parts[2] : ""));
                }
            }
        } catch (IOException ignored) {
            // the phone went away
        }
        clients.remove(c);
        close(c.socket);
    }

    private void handle(Client c, String topic, Map<String, String> p) {
        switch (topic) {
            case "APP_ACCESS":
                c.sendNotify("APP_ACCESS", 0, "uuid", UUID);
                c.sendNotify("SD_STATUS", 0, "online", sdcard ? "1" : "0");
                c.sendNotify("VIDEO_CTRL", 0, "status", recording ? "1" : "0");
                c.sendNotify("PULL_VIDEO_STATUS", 0, "status", "0");
                break;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST":
                String dir = topic.startsWith("FORWARD") ? "/DCIM/1/" : "/DCIM/2/";
                if (!sdcard) {
                    c.sendNotify(topic, 1, "type", "0");
                } else {
                    boolean any = !files(dir).isEmpty();
                    c.sendNotify(topic, 0, "type", any ? "1" : "0", "path", dir + "file_list.json");
                }
                break;
            case "MULTI_COVER_FIGURE":
                pendingCovers.clear();
                pendingCovers.addAll(p.values());
                c.sendNotify(topic, 0, "status", "0");
                break;
            case "THUMBNAILS":
                pendingCovers.clear();
                int num = parse(p.get("num"), 1);
                for (int i = 0; i < num; i++) pendingCovers.add(p.get("path"));
                c.sendNotify(topic, 0, "status", "0");
                break;
            case "VIDEO_CTRL":
                if (!sdcard) {
                    c.sendNotify(topic, 1, "status", "0");
                    break;
                }
                boolean start = "1".equals(p.get("status"));
                if (start != recording) {
                    recording = start;
                    notifyClients(topic, 0, "status", start ? "1" : "0", "path", "/DCIM/1/");
                    if (!start) {
                        notifyClients("VIDEO_FINISH", 0, "status", "0", "desc", describe(addFile("/DCIM/1/", true, 5)));
                    }
                }
                break;
            case "PHOTO_CTRL":
                if (!sdcard) {
                    c.sendNotify(topic, 1, "status", "0");
                    break;
                }
                c.sendNotify(topic, 0, "status", "1", "desc", describe(addFile("/DCIM/1/", false, 0)));
                break;
            case "VIDEO_CYC_SAVEFILE":
                c.sendNotify(topic, 0, "status", recording ? "1" : "0");
                break;
            case "RT_TALK_CTL":
                c.sendNotify(topic, 0, "status", "1".equals(p.get("status")) ? "1" : "0");
                break;
            case "FILE_LOCK":
                MediaFile locked = card.get(p.get("path"));
                if (locked != null) locked.lock = "1".equals(p.get("status"));
                c.sendNotify(topic, locked == null ? 1 : 0, "status", locked == null ? "0" : "1", "path", p.get("path"));
                break;
            case "FILES_DELETE":
                for (String path : p.values()) {
                    if (card.remove(path) != null) c.sendNotify(topic, 0, "path", path);
                }
                break;
            case "OPEN_RT_STREAM":
                int w = parse(p.get("w"), 640);
                int h = parse(p.get("h"), 480);
                startStream(c.socket.getInetAddress(), parse(p.get("port"), FRONT_STREAM_PORT), parse(p.get("fps"), 30), w, h);
                c.sendNotify(topic, 0, "status", "1", "w", String.valueOf(w), "h", String.valueOf(h), "format", "0");
                break;
            case "OPEN_PULL_RT_STREAM":
                // this camera has no rear module
                c.sendNotify(topic, 16, "status", "0");
                break;
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
                stopStream();
                c.sendNotify(topic, 0, "status", "1");
                break;
            default:
                // keep-alive answers, flight settings: recorded only
        }
    }

    private void acceptCovers() {
        while (running) {
            try (Socket s = coverServer.accept()) {
                OutputStream out = s.getOutputStream();
                List<String> paths = new ArrayList<>(pendingCovers);
                pendingCovers.clear();
                for (String path : paths) {
                    MediaFile f = card.get(path);
                    if (f == null) continue;
                    out.write(("COVER " + URLEncoder.encode(path, "UTF-8") + " 640 480 " + f.time.getTime() + " "
                            + f.data.length + "\n").getBytes(StandardCharsets.UTF_8));
                    out.write(f.data);
                }
                out.flush();
                notifyClients("MULTI_COVER_FIGURE", 0, "status", "1");
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void receiveUdp() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            udpPuts.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    private void receiveTalk() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                talk.receive(packet);
            } catch (IOException e) {
                return;
            }
            talkBytes += packet.getLength();
        }
    }

    private void keepAlive() {
        while (running) {
            notifyClients("CTP_KEEP_ALIVE", 0);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void startStream(InetAddress phone, int port, int fps, int w, int h) {
        stopStream();
        final int interval = 1000 / Math.max(1, Math.min(fps, 30));
        streamThread = daemon("v2-stream", () -> {
            byte[][] frames = {jpeg(w, h, Color.BLUE), jpeg(w, h, Color.GREEN)};
            try (DatagramSocket s = new DatagramSocket()) {
                for (int n = 0; streamThread == Thread.currentThread(); n++) {
                    byte[] head = ("V " + n + " 0 " + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8);
                    byte[] frame = frames[n % 2];
                    byte[] data = new byte[head.length + frame.length];
                    System.arraycopy(head, 0, data, 0, head.length);
                    System.arraycopy(frame, 0, data, head.length, frame.length);
                    s.send(new DatagramPacket(data, data.length, phone, port));
                    Thread.sleep(interval);
                }
            } catch (IOException | InterruptedException ignored) {
                // stream closed
            }
        });
    }

    private synchronized void stopStream() {
        Thread t = streamThread;
        streamThread = null;
        if (t != null) t.interrupt();
    }

    private byte[] serve(String path) {
        if (!sdcard) return null;
        if (path.endsWith("/file_list.json")) {
            StringBuilder sb = new StringBuilder("{\"file_list\":[");
            List<MediaFile> files = files(path.substring(0, path.lastIndexOf('/') + 1));
            for (int i = 0; i < files.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(describe(files.get(i)));
            }
            return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        }
        MediaFile f = card.get(path);
        return f == null ? null : f.data;
    }

    private List<MediaFile> files(String dir) {
        List<MediaFile> list = new ArrayList<>();
        synchronized (card) {
            for (MediaFile f : card.values()) {
                if (f.path.startsWith(dir)) list.add(f);
            }
        }
        return list;
    }

    /** Adds a recording or a photo to the card; a recording's bytes are its cover picture. */
    private synchronized MediaFile addFile(String dir, boolean video, int duration) {
        fileNumber++;
        String name = String.format(Locale.US, video ? "VID_%04d.AVI" : "PIC_%04d.JPG", fileNumber);
        MediaFile f = new MediaFile(dir + name, name, video, duration, new Date(),
                jpeg(64, 48, video ? Color.RED : Color.ORANGE));
        card.put(f.path, f);
        return f;
    }

    private static String describe(MediaFile f) {
        return "{\"name\":\"" + f.name + "\",\"path\":\"" + f.path + "\",\"video\":" + (f.video ? 1 : 0)
                + ",\"time\":\"" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(f.time)
                + "\",\"duration\":" + f.duration + ",\"size\":" + f.data.length + ",\"camera\":\""
                + (f.path.startsWith("/DCIM/2/") ? "1" : "0") + "\",\"lock\":" + (f.lock ? 1 : 0) + "}";
    }

    private void notifyClients(String topic, int errorType, String... kv) {
        for (Client c : clients) c.sendNotify(topic, errorType, kv);
    }

    private static byte[] jpeg(int w, int h, Color color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static class MediaFile {
        final String path;
        final String name;
        final boolean video;
        final int duration;
        final Date time;
        final byte[] data;
        volatile boolean lock;

        MediaFile(String path, String name, boolean video, int duration, Date time, byte[] data) {
            this.path = path;
            this.name = name;
            this.video = video;
            this.duration = duration;
            this.time = time;
            this.data = data;
        }
    }

    private static class Client {
        final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void sendNotify(String topic, int errorType, String... kv) {
            StringBuilder sb = new StringBuilder("NOTIFY ").append(topic).append(' ').append(errorType);
            try {
                for (int i = 0; i + 1 < kv.length; i += 2) {
                    sb.append(i == 0 ? ' ' : '&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
                }
                socket.getOutputStream().write((sb + "\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            } catch (IOException ignored) {
                // the phone went away; its reader ends too
            }
        }
    }
}
