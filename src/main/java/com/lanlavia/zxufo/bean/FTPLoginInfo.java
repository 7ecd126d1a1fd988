package com.lanlavia.zxufo.bean;

import java.io.Serializable;

/**
 * Address and account of the device's FTP server, handed to FtpHandlerThread in a Bundle.
 */
public class FTPLoginInfo implements Serializable {
    private String host;
    private int port;
    private String userName;
    private String password;

    /**
     * Serializable so it can ride in a Bundle; every field must stay serializable.
     */
    public FTPLoginInfo(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
