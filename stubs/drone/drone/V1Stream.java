// Drone stand-in, first generation: the live stream. Connects to the phone's stream port and sends
// JPEG frames it draws (a box moving across a plain background) and 8 kHz 16-bit mono PCM tone
// blocks, each as four big-endian ints (kind 1 video / 2 audio, frame type, buffer type 1 = front,
// length) and the bytes, until closed. Reconnects while the phone is not listening.
package drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.imageio.ImageIO;

class V1Stream implements Closeable {
    static final int PHONE_PORT = 2224;
    static final int SAMPLE_RATE = 8000;

    private final InetAddress phone;
    private final int width, height, usPerFrame;
    private final Thread thread;
    private volatile boolean running = true;
    private volatile Socket socket;
    volatile int framesSent;

    V1Stream(InetAddress phone, int width, int height, int usPerFrame) {
        this.phone = phone;
        this.width = width;
        this.height = height;
        this.usPerFrame = usPerFrame;
        thread = new Thread(this::run, "drone-v1-stream");
        thread.setDaemon(true);
        thread.start();
    }

    static byte[] jpeg(int width, int height, int n) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(70, 110, 150));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        int box = height / 4;
        g.fillRect((n * 8) % (width - box), (height - box) / 2, box, box);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static byte[] tone(int samples, int n) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (4000 * Math.sin(2 * Math.PI * 440 * (n * samples + i) / SAMPLE_RATE));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private void run() {
        int n = 0;
        while (running) {
            try (Socket s = new Socket()) {
                socket = s;
                s.connect(new InetSocketAddress(phone, PHONE_PORT), 1000);
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                while (running) {
                    send(out, 1, jpeg(width, height, n));
                    send(out, 2, tone((int) ((long) SAMPLE_RATE * usPerFrame / 1000000), n));
                    out.flush();
                    framesSent = ++n;
                    Thread.sleep(usPerFrame / 1000);
                }
            } catch (IOException e) {
                pause(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void send(DataOutputStream out, int kind, byte[] data) throws IOException {
        out.writeInt(kind);
        out.writeInt(kind == 1 ? 2 : 0);
        out.writeInt(1);
        out.writeInt(data.length);
        out.write(data);
    }

    private void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            running = false;
        }
    }

    @Override
    public void close() {
        running = false;
        thread.interrupt();
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
