/*
 * Sends frames to the drone over UDP through one shared instance. init must run first: it binds
 * local port PORT_ID and resolves the drone's address, and each send then starts its own thread
 * that sends one packet to that address and port and reports back through OnCallBack on that
 * thread. A send failure closes the socket, so the next init opens a new one; release closes
 * everything and clears the shared instance.
 */
package com.lanlavia.zxufo.Udp;

import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.utils.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Udp {
    private static final String TAG="Udp";
    DatagramSocket socket = null;
    InetAddress serverAddress = null;
    /**
     * Cleared by release, so the next getInstance builds a fresh instance.
     */
    private static Udp udp;
    private static final int PORT_ID = 1222;
    /**
     * Only the most recent send thread is kept, so release interrupts just that one.
     */
    Thread thread;
    private Udp() {

    }

    public static synchronized    Udp getInstance() {
        if (udp==null) {
            udp=new Udp();
        }
        return udp;
    }

    /**
     * Does nothing if a socket already exists, but still reports success.
     */
    public synchronized void  init(OnCallBack onCallBack) {
        try {
            if(socket == null)
            {
                socket = new DatagramSocket(PORT_ID);
                // Every packet goes to the drone (the device.host setting) on PORT_ID.
                serverAddress = InetAddress.getByName(Constants.DEVICE_HOST);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.d(TAG," init "+e);
            // socket is still null here whenever the constructor threw, so this only closes it if
            // the address lookup failed; it is dropped then, so the next init makes a new one.
            if (socket != null) {
                socket.close();
                socket = null;
            }
            onCallBack.onException(e);
            return;
        }
        onCallBack.onSuccess("success");
    }

    /**
     * Sends without waiting for init; if no socket exists yet the callback receives an exception
     * with the text "socket == null".
     */
    public void send(final byte[] dat, OnCallBack onCallBack) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramPacket packet = new DatagramPacket(dat, dat.length, serverAddress, PORT_ID);
                    if(socket != null)
                    {
                        socket.send(packet);
                    } else{
                        onCallBack.onException(new Exception("socket == null"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(socket != null)
                    {
                        // The failed socket is closed and dropped, so the next init makes a new one.
                        socket.close();
                        socket = null;
                    }
                    if (onCallBack!=null) {
                        onCallBack.onException(e);
                    }
                    return;
                }
                if (onCallBack!=null) {
                    onCallBack.onSuccess("success");
                }
            }
        });
        thread.start();
    }

    public void send(int cmd, String s,OnCallBack onCallBack) {
          // A null s makes getPackage return null, so the send thread throws NullPointerException,
          // which closes the socket and goes to onException.
          send(PackageUtil.getPackage(cmd, s),onCallBack);

    }


    public void release(){
        try {
            if (socket!=null) {
                socket.close();
            }
            if (thread!=null) {
                thread.interrupt();
                thread=null;
            }
            // This instance keeps its closed socket, so later calls must go through getInstance to
            // get a working one.
            udp=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
