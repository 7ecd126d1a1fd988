/*
 * Talks to the update server over FTP with Apache Commons Net. Each public call makes its own
 * FTPClient, logs in through login and ends in close, so no connection outlives a call. The
 * singleton itself holds no connection state. readText pulls a whole file into memory.
 * downLoadUpdateFile walks a server folder and saves each file through download, with retries,
 * reporting percentages to the listener.
 */
package com.jieli.stream.dv.running2.util;

import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the update server (Constants.Net): reads its version file and downloads update files.
 */
public class FTPClientUtil {
    private static final String TAG = "FTPClientUtil";
    private static FTPClientUtil instance;

    public interface OnDownloadListener {
        void onProgress(String localPath, int percent);
    }

    public static synchronized FTPClientUtil getInstance() {
        if (instance == null) {
            instance = new FTPClientUtil();
        }
        return instance;
    }

    /** The text of a file on the update server, or null when it can't be read. */
    public String readText(String remoteName) {
        FTPClient ftp = new FTPClient();
        try {
            login(ftp);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // If retrieveFile returns false, for example for a missing file, the result is null,
            // the same as for an IO error.
            return ftp.retrieveFile(remoteName, out) ? out.toString("UTF-8") : null;
        } catch (IOException e) {
            Dbug.e(TAG, "read " + remoteName + ": " + e);
            return null;
        } finally {
            close(ftp);
        }
    }

    /**
     * Downloads the update set that holds the file at path: every file of its folder on the
     * server (the app package, then the device's upgrade package), each tried up to retry + 1
     * times, into the app's update folder of the given type. Returns the local paths, or null.
     */
    public List<String> downLoadUpdateFile(String path, int type, int retry, OnDownloadListener listener) {
        // Files are saved under <app external files>/update/<type>, e.g. update/1 for type 1.
        File dir = new File(BaseApplication.getApplication().getExternalFilesDir(null), "update/" + type);
        // Keeps the path up to and including its last slash, so /ota/v2/app.apk gives /ota/v2/; a
        // path with no slash gives an empty folder name.
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        FTPClient ftp = new FTPClient();
        List<String> paths = new ArrayList<>();
        try {
            login(ftp);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            for (FTPFile file : ftp.listFiles(folder)) {
                File local = new File(dir, file.getName());
                boolean done = false;
                // With retry 2 a file gets up to three attempts, and each attempt rewrites the
                // local file from the start.
                for (int i = 0; i <= retry && !done; i++) {
                    done = download(ftp, folder + file.getName(), file.getSize(), local, listener);
                }
                if (!done) {
                    // If one file fails every attempt, the whole set fails, even when earlier
                    // files were already saved.
                    return null;
                }
                paths.add(local.getPath());
            }
            return paths;
        } catch (IOException e) {
            Dbug.e(TAG, "download " + path + ": " + e);
            return null;
        } finally {
            close(ftp);
        }
    }

    private static void login(FTPClient ftp) throws IOException {
        // The connect attempt gives up after 10 seconds.
        ftp.setConnectTimeout(10000);
        ftp.connect(Constants.Net.FTP_HOST_NAME, Constants.Net.DEFAULT_FTP_PORT);
        // A refused login is turned into an IOException, so callers handle it like any other
        // connection error.
        if (!ftp.login(Constants.Net.FTP_USER_NAME, Constants.Net.FTP_PASSWORD)) {
            throw new IOException("login refused");
        }
        // In passive mode the phone opens the data connection, and binary type keeps package bytes
        // unchanged.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    private static boolean download(FTPClient ftp, String remote, long size, File local,
                                    OnDownloadListener listener) throws IOException {
        // A null stream means the server did not start the transfer, and it counts as a failed
        // attempt.
        InputStream in = ftp.retrieveFileStream(remote);
        if (in == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(local)) {
            byte[] buf = new byte[8192];
            long got = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                got += n;
                // Percent is bytes so far times 100 over the listed size; 2500 of 10000 bytes
                // gives 25. Files whose listed size is zero or less report no progress.
                if (listener != null && size > 0) {
                    listener.onProgress(local.getPath(), (int) (got * 100 / size));
                }
            }
        } finally {
            in.close();
        }
        // completePendingCommand must follow the closed stream to finish the transfer before the
        // connection takes its next command, and its reply decides success.
        return ftp.completePendingCommand();
    }

    private static void close(FTPClient ftp) {
        try {
            // Logout and disconnect run only on a live connection, and errors while closing are
            // only logged.
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException e) {
            Dbug.w(TAG, "close: " + e);
        }
    }
}
