/*
 * Handles the device's FTP server off the UI thread. List requests arrive on this thread's looper
 * through getWorkHandler and reuse one session held in listClient. Downloads and thumbnail clips
 * run in a two-thread pool, and each task logs in with its own session. The login details arrive
 * only with a list request, so a download submitted before the first listing fails with "not
 * logged in". Results go as messages to the handler set by setUIHandler, and are dropped while
 * none is set. When the looper ends, run closes the list session and shuts the pool.
 */
package com.lanlavia.zxufo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FTPLoginInfo;
import com.lanlavia.zxufo.bean.FileInfo;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Talks to the device's FTP server off the UI thread: logs in and lists the card on its own looper
 * (request 153), downloads files and thumbnail clips as futures in a thread pool, and reports to the
 * UI handler with the message numbers below.
 */
public class FtpHandlerThread extends HandlerThread implements Handler.Callback {
    private static final String TAG = FtpHandlerThread.class.getSimpleName();

    public static final int MSG_LOGIN_AND_LIST = 153;
    public static final int MSG_UPDATE_UI = 258;
    public static final int MSG_SHOW_MESSAGES = 260;
    public static final int CURRENT_DOWNLOAD_PROGRESS = 269;

    /** Bytes taken from the head of a device video as its thumbnail clip. */
    private static final int THUMB_CLIP_BYTES = 256 * 1024;

    private final Context context;
    /**
     * Volatile because it is set from the UI side and read on the looper and pool threads in
     * sendToUI.
     */
    private volatile Handler uiHandler;
    private Handler workHandler;
    /**
     * Written on the looper thread in handleMessage and read on pool threads in login, so it is
     * volatile.
     */
    private volatile FTPLoginInfo loginInfo;
    /**
     * Touched only on the looper thread, in listFiles and after the looper ends in run, so it
     * needs no lock.
     */
    private FTPClient listClient;
    private volatile boolean refuseNewTasks;
    private volatile boolean isStopDownLoadThread;
    /**
     * Two worker threads, so at most two downloads or clips transfer at once and further tasks
     * wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * Copy-on-write, so tryToCancelThreadPool can iterate while submit adds futures from other
     * threads.
     */
    private final List<Future<?>> futures = new CopyOnWriteArrayList<>();

    public FtpHandlerThread(String threadName, Context context, BaseApplication app) {
        super(threadName);
        this.context = context;
    }

    public void setUIHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * getLooper returns null before the thread is started and otherwise waits until the looper
     * exists. A null result leaves workHandler unset, so a later call tries again. Once made, the
     * handler is reused.
     */
    public synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            Looper looper = getLooper();
            if (looper != null) {
                workHandler = new Handler(looper, this);
            }
        }
        return workHandler;
    }

    /** true: the screen is gone or the phone is full, no new download is accepted. */
    public void setRefuseNewTasks(boolean refuse) {
        refuseNewTasks = refuse;
    }

    public void setIsStopDownLoadThread(boolean stop) {
        isStopDownLoadThread = stop;
    }

    public void tryToCancelThreadPool() {
        for (Future<?> future : futures) {
            // cancel(true) interrupts a running task, which downloadFile sees through
            // isInterrupted at its next read; tasks still queued never start.
            future.cancel(true);
        }
        futures.clear();
    }

    public void tryToDownloadFile(final String deviceAviName, final String localAviPath) {
        submit(new Runnable() {
            @Override
            public void run() {
                downloadFile(deviceAviName, localAviPath);
            }
        });
    }

    public void tryToDownloadThumbnail(final String deviceName, String localAviPath, final String dateMes) {
        submit(new Runnable() {
            @Override
            public void run() {
                downloadThumbnail(deviceName, Constants.FILE_THUMB + BufChangeHex.combineDateStr(deviceName, dateMes));
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_LOGIN_AND_LIST) {
            Bundle data = msg.getData();
            // The key names must match what the sender puts in the bundle. A missing
            // "list_ftp_operation" reads as false, which keeps the existing session.
            loginInfo = (FTPLoginInfo) data.getSerializable("login_info");
            listFiles((String) msg.obj, data.getBoolean("list_ftp_operation"));
        }
        // Returns true for every message, so no fallback handler gets them.
        return true;
    }

    @Override
    public void run() {
        // super.run returns only after the looper has quit.
        super.run();
        // the looper has ended (quit or quitSafely): close the list session and the pool
        closeClient(listClient);
        listClient = null;
        // shutdownNow interrupts running pool tasks and drops queued ones.
        pool.shutdownNow();
    }

    /** A fresh login is made when asked to or when the last session is gone. */
    private void listFiles(String path, boolean freshLogin) {
        try {
            // A first request, or a session the server has dropped, also forces a new login.
            if (freshLogin || listClient == null || !listClient.isConnected()) {
                closeClient(listClient);
                listClient = login();
            }
            // A null path lists the session's current folder, and those rows then get the bare
            // file name as their path.
            FTPFile[] files = path == null ? listClient.listFiles() : listClient.listFiles(path);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            List<FileInfo> list = new ArrayList<>();
            for (FTPFile file : files) {
                if (!file.isFile()) {
                    continue;
                }
                FileInfo info = new FileInfo();
                info.setTitle(file.getName());
                info.setPath(path == null ? file.getName() : path + "/" + file.getName());
                info.setSize(file.getSize());
                // Entries without a timestamp leave dateMes and createDate unset.
                if (file.getTimestamp() != null) {
                    info.setDateMes(format.format(file.getTimestamp().getTime()));
                    info.setCreateDate(info.getDateMes());
                }
                list.add(info);
            }
            // Sent even when the list is empty, so the UI always receives the latest listing.
            sendToUI(Message.obtain(null, MSG_UPDATE_UI, list));
        } catch (IOException e) {
            Logger.e(TAG, "list failed: " + e.getMessage());
            // The session is dropped so the next request logs in afresh. Any IOException,
            // including one while listing, reports "Login failed".
            closeClient(listClient);
            listClient = null;
            sendToUI(Message.obtain(null, MSG_SHOW_MESSAGES, "Login failed"));
        }
    }

    private void downloadFile(String deviceAviName, String localAviPath) {
        FTPClient client = null;
        File local = new File(localAviPath);
        boolean done = false;
        try {
            // Each download uses its own session, so it never shares the list session's control
            // channel and two can run side by side.
            client = login();
            FTPFile[] found = client.listFiles(deviceAviName);
            // -1 when the name is not found. That value passes the space check below and keeps the
            // progress at 0 throughout.
            long size = found.length > 0 ? found[0].getSize() : -1;
            File dir = local.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Compared with the free space of the destination folder. For example, a 500 MB file
            // with 300 MB free stops here, and the finally block then deletes the path.
            if (size > dir.getUsableSpace()) {
                sendToUI(Message.obtain(null, MSG_SHOW_MESSAGES, context.getString(R.string.phone_space_inefficient)));
                return;
            }
            sendToUI(Message.obtain(null, MSG_SHOW_MESSAGES, context.getString(R.string.download_task_start)));
            // retrieveFileStream returns null when the server refuses the transfer, and the
            // server's reply text becomes the error.
            InputStream in = client.retrieveFileStream(deviceAviName);
            if (in == null) {
                throw new IOException(client.getReplyString());
            }
            long read = 0;
            int lastPercent = -1;
            try (OutputStream out = new FileOutputStream(local)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked before each write. Returning here leaves done false, so finally
                    // deletes the partial file.
                    if (isStopDownLoadThread || Thread.currentThread().isInterrupted()) {
                        Logger.w(TAG, "download stopped: " + deviceAviName);
                        return;
                    }
                    out.write(buf, 0, n);
                    read += n;
                    // Integer percent: 3 MB read of 12 MB gives 25. A message is sent only when
                    // the value changes, so progress sends at most 101 messages; the percent
                    // travels in arg1.
                    int percent = size > 0 ? (int) (read * 100 / size) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sendToUI(Message.obtain(null, CURRENT_DOWNLOAD_PROGRESS, percent, 0));
                    }
                }
            } finally {
                in.close();
            }
            // completePendingCommand reads the server's final reply for the transfer; false means
            // the server reported a failure.
            if (!client.completePendingCommand()) {
                throw new IOException(client.getReplyString());
            }
            done = true;
            Message msg = Message.obtain(null, MSG_SHOW_MESSAGES, context.getString(R.string.download_file_success));
            Bundle data = new Bundle();
            // The local path travels under "File_Name" so the receiver can find the saved file.
            data.putString("File_Name", localAviPath);
            msg.setData(data);
            sendToUI(msg);
        } catch (IOException e) {
            Logger.e(TAG, "download failed " + deviceAviName + ": " + e.getMessage());
            sendToUI(Message.obtain(null, MSG_SHOW_MESSAGES, "Download failed: " + deviceAviName));
        } finally {
            // Every exit that did not reach the success message, such as too little space, a stop
            // request or an error, removes the local file.
            if (!done) {
                local.delete();
            }
            closeClient(client);
        }
    }

    /** The head of the device video, written as a short clip the grid takes its picture from. */
    private void downloadThumbnail(String deviceName, String thumbPath) {
        FTPClient client = null;
        File thumb = new File(thumbPath);
        try {
            client = login();
            InputStream in = client.retrieveFileStream(deviceName);
            if (in == null) {
                throw new IOException(client.getReplyString());
            }
            // Makes the thumbnail folder on first use; if the folder already exists, the call
            // changes nothing.
            thumb.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(thumb)) {
                byte[] buf = new byte[16 * 1024];
                int total = 0;
                int n;
                // The read length shrinks to the bytes still wanted, so the clip never passes
                // THUMB_CLIP_BYTES. For example, once short reads have written 250 KiB, the next
                // read asks for at most 6 KiB. A shorter video is copied whole.
                while (total < THUMB_CLIP_BYTES && (n = in.read(buf, 0, Math.min(buf.length, THUMB_CLIP_BYTES - total))) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                }
            } finally {
                in.close();
            }
            // the rest of the file is not wanted; the session is closed below
            sendToUI(Message.obtain(null, MSG_SHOW_MESSAGES, "Thumbnail ready: " + deviceName));
        } catch (IOException e) {
            Logger.e(TAG, "thumbnail failed " + deviceName + ": " + e.getMessage());
            // A failed clip is removed so a partial file is not shown as a thumbnail.
            thumb.delete();
        } finally {
            closeClient(client);
        }
    }

    private void submit(Runnable task) {
        // A refused task is dropped with only a log line; the caller is not told.
        if (refuseNewTasks) {
            Logger.w(TAG, "no new task accepted");
            return;
        }
        futures.add(pool.submit(task));
    }

    private FTPClient login() throws IOException {
        // loginInfo is read once into a local, so a new value arriving during the login cannot mix
        // two sets of details.
        FTPLoginInfo info = loginInfo;
        if (info == null) {
            throw new IOException("not logged in");
        }
        FTPClient client = new FTPClient();
        // Five seconds to connect, then a ten-second timeout on the control socket.
        client.setConnectTimeout(5000);
        client.setDefaultTimeout(10000);
        client.connect(info.getHost(), info.getPort());
        // The server's greeting code is checked before the credentials are sent. Either failure
        // closes the socket before throwing, so the caller never receives a half-open client.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())
                || !client.login(info.getUserName(), info.getPassword())) {
            closeClient(client);
            throw new IOException("login refused by " + info.getHost());
        }
        // In passive mode the phone opens the data connections. Binary type keeps video bytes
        // unaltered by ASCII line-end conversion.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }

    private void closeClient(FTPClient client) {
        // A client that is null or already disconnected is skipped. Disconnect errors are only
        // logged, so closing never throws.
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException e) {
                Logger.w(TAG, "disconnect " + e.getMessage());
            }
        }
    }

    private void sendToUI(Message msg) {
        // Copied to a local once, so a concurrent setUIHandler(null) between the check and the
        // send cannot cause a null dereference.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
