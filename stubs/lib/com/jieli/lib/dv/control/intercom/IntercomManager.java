/*
 * Replacement of the device client SDK (can't be had here): talk-back, the phone's microphone
 * audio sent to the device's talk-back UDP port, one datagram per buffer, from a send thread.
 */
package com.jieli.lib.dv.control.intercom;

import com.jieli.lib.dv.control.projection.OnSendStateListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class IntercomManager {
    /** The device's talk-back port. */
    public static final int TALK_PORT = 2230;
    private static final Map<String, IntercomManager> instances = new HashMap<>();

    private final String address;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile Thread sendThread;
    private volatile OnSendStateListener listener;

    private IntercomManager(String address) {
        this.address = address;
    }

    public static synchronized IntercomManager getInstance(String deviceAddress) {
        IntercomManager m = instances.get(deviceAddress);
        if (m == null) {
            m = new IntercomManager(deviceAddress);
            instances.put(deviceAddress, m);
        }
        return m;
    }

    public void setOnSendStateListener(OnSendStateListener l) {
        listener = l;
    }

    public synchronized void initSendThread() {
        if (sendThread != null) {
            return;
        }
        queue.clear();
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "IntercomSend");
        sendThread.setDaemon(true);
        sendThread.start();
    }

    public void send(byte[] audio) {
        if (sendThread != null && audio != null) {
            queue.offer(audio);
        }
    }

    public synchronized void stopSendDataThread() {
        Thread t = sendThread;
        sendThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void sendLoop() {
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(new InetSocketAddress(address, TALK_PORT));
            while (sendThread == Thread.currentThread()) {
                byte[] audio = queue.take();
                s.send(new DatagramPacket(audio, audio.length));
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            sendThread = null;
            OnSendStateListener l = listener;
            if (l != null) {
                l.onState(-1, e.getMessage());
            }
        }
    }
}
