/*
 * Runs a background queue that converts video files to MP4 and stores pending work in a database
 * so that it survives restarts. onStartCommand either stores a new task and queues it, or, when
 * the intent has no task extra, schedules MSG_LOAD_CONVERT. That message waits until the converter
 * reports support, deletes half-written outputs and requeues every stored row. Tasks wait in the
 * in-memory convertFiles queue, and isConvertWork, which the converter callbacks set, decides
 * whether a new task may start. Each conversion that succeeds or fails posts MSG_CONVERT_NEXT to
 * take the next task.
 */
package com.lanlavia.zxufo.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lanlavia.zxufo.db.ConvertVideoBean;
import com.lanlavia.zxufo.db.ConvertVideoDao;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.MediaConverter;
import com.lanlavia.zxufo.utils.ShareUtil;
import com.lanlavia.zxufo.utils.WifiHelper;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 接收处理数据 Service
 */

public class DataHandlerService extends Service {

    private static final String TAG = DataHandlerService.class.getSimpleName();

    /**
     * Starts a reload of stored tasks; while the converter is not ready, handling it re-posts
     * itself every 500 ms.
     */
    private static final int MSG_LOAD_CONVERT = 1;
    /**
     * Sent when a conversion ends, success or failure; handling it pulls the next queued task
     * unless one is already converting.
     */
    private static final int MSG_CONVERT_NEXT = 2;
    /**
     * Handling it runs wifiConnect.
     */
    private static final int MSG_CONNECT_WIFI = 3;

    /**
     * String extra stored as the new ConvertVideoBean's task value; when it is missing or empty,
     * the start request only schedules a reload of stored tasks.
     */
    public static final String INTENT_ID_TASK = "intent_id_task";
    /**
     * Int extra passed to the bean and later to convertAvi2Mp4; it defaults to 0 when missing.
     */
    public static final String INTENT_RESOLUTION = "intent_resolution";


    private MediaConverter mediaConverter;
    /**
     * Tasks waiting in arrival order; poll2Convert removes a task before its conversion starts, so
     * retrying an interrupted task depends on its database row, not on this queue.
     */
    private Queue<ConvertVideoBean> convertFiles = new LinkedList<>();
    /**
     * Set true by the converter's onStart and onProgress, and cleared on finish, success, failure
     * or a refused start; a new task is taken from the queue only while it is false.
     */
    private boolean isConvertWork = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared in onDestroy, which is why the MSG_LOAD_CONVERT branch checks it for null.
        mediaConverter = MediaConverter.getInstance(getApplicationContext());
        Logger.d(TAG, "onCreate sendEmptyMessageDelayed");
    }

    /**
     * The no-argument constructor binds to the looper of the creating thread, so every message
     * below is handled on the service's main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, "mHandler " + msg.what);
            switch (msg.what) {
                case MSG_LOAD_CONVERT:
                    if (mediaConverter != null) {
                        // There is no retry limit: an unsupported converter keeps this check
                        // running every 500 ms.
                        boolean isSupport = mediaConverter.isSupportConvert();
                        if (isSupport) {
                            /*加载没完成的任务*/
                            loadDb2Convert();


                        } else {
                            /*延时继续检测*/
                            mHandler.sendEmptyMessageDelayed(MSG_LOAD_CONVERT, 500);
                        }
                    }
                    break;
                case MSG_CONVERT_NEXT:

                    // A late message does nothing while a conversion is flagged as running.
                    if (!isConvertWork)
                        poll2Convert();

                    break;

                case MSG_CONNECT_WIFI:
                    wifiConnect();
                    break;
            }

        }
    };

    /**
     * Opens Wi-Fi if it is closed, starts a scan and joins the first scan result whose SSID
     * matches the one saved in ShareUtil, with NONE security; it returns early when no SSID is
     * saved or nothing matches.
     */
    private void wifiConnect() {
        final WifiHelper mWifiHelper = WifiHelper.getInstance(this);
        if (mWifiHelper.isWifiClosed()) {
            mWifiHelper.openWifi();
        }
        Logger.e(TAG, "mWifiHelper  " + mWifiHelper.isWifiOpen());
        if (mWifiHelper != null)
            mWifiHelper.startScan();
        String wifiSSID = ShareUtil.getWifiSSID(this);
        if (TextUtils.isEmpty(wifiSSID))
            return;

        List<ScanResult> resultList = mWifiHelper.getSpecifiedSSIDList(wifiSSID);
        if (resultList == null || resultList.size() == 0)
            return;
        Logger.e(TAG, "mWifiHelper  " + resultList.toString());
        String selectedSSID = null;

        // If the first entry is null, selectedSSID stays null and is still passed on.
        if (resultList.get(0) != null)
            selectedSSID = resultList.get(0).SSID;
        Logger.e(TAG, "mWifiHelper  selectedSSID " + selectedSSID);
        mWifiHelper.addNetWorkAndConnect(selectedSSID, "0",
                WifiHelper.WifiCipherType.NONE);
    }

    /*加载数据库待处理的任务*/
    private void loadDb2Convert() {
        // Rows are queued in the order this call returns them.
        List<ConvertVideoBean> list = ConvertVideoDao.getInstance().getAllNewestFirst();
        Logger.d(TAG, "loadDb2Convert " + list);
        if (list == null || list.size() == 0)
            return;
        /*去掉可能产生的坏文件*/
        deleteBadVideos(list);
        // Each row goes through addConvertTask, so the first one starts at once if nothing is
        // running and the rest wait in the queue.
        for (int i = 0; i < list.size(); i++) {
            addConvertTask(list.get(i));
        }

    }

    /*去掉可能产生的坏文件*/
    private void deleteBadVideos(List<ConvertVideoBean> list) {
        // For every stored row, deletes the .mp4 target that replaceMp4Path derives from its path,
        // because an interrupted run may have left a partial file there; the input file is kept.
        for (ConvertVideoBean bean : list) {
            deleteLocalFile(replaceMp4Path(bean.getPath()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing is queued and no reload is scheduled.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        String task = intent.getStringExtra(INTENT_ID_TASK);
        int resolution = intent.getIntExtra(INTENT_RESOLUTION, 0);
        Logger.d(TAG, "getStringExtra " + task + " resolution " + resolution);
        // A non-empty task is inserted into the database before it is queued, so it survives a
        // restart; an empty task instead schedules a reload of stored tasks one second later.
        if (!TextUtils.isEmpty(task)) {
            // The creation time is the current clock in milliseconds; resolution is 0 if the extra
            // was absent.
            ConvertVideoBean videoBean = new ConvertVideoBean(task, System.currentTimeMillis(), resolution);
            Logger.d(TAG, "添加任务 " + videoBean);
            ConvertVideoDao.getInstance().insert(videoBean);
            addConvertTask(videoBean);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_CONVERT, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Queues the task and starts it at once only if no conversion is flagged as running; otherwise
     * it waits for MSG_CONVERT_NEXT.
     */
    private synchronized void addConvertTask(ConvertVideoBean task) {
        convertFiles.offer(task);
        if (!isConvertWork)
            poll2Convert();
    }

    private void poll2Convert() {
        // An empty queue ends the chain. A task with an empty path is dropped without conversion
        // and posts no MSG_CONVERT_NEXT, so any tasks behind it wait for the next addConvertTask.
        ConvertVideoBean task = convertFiles.poll();
        if (task == null)
            return;
        if (!TextUtils.isEmpty(task.getPath())) {
            convertMedia(task);
        }
    }

    /**
     * 通知媒体库扫描该文件
     */
    private void notifyFileChange(String path) {
        // The path is wrapped as a file Uri, which is the data form ACTION_MEDIA_SCANNER_SCAN_FILE
        // takes.
        Uri data = Uri.fromFile(new File(path));
        Logger.d(TAG, " notifyFileChange " + data.toString());
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

    }

    /**
     * Swaps the last extension for .mp4, e.g. "/a/b/v1.avi" becomes "/a/b/v1.mp4"; a path already
     * ending in .mp4 gets "_convert.mp4" instead, so the output is never the input. Returns null
     * for an empty path or a path with no dot.
     */
    private String replaceMp4Path(String inPath) {
        String outPath = null;
        if (!TextUtils.isEmpty(inPath)) {
            int lastIndex = inPath.lastIndexOf(".");
            if (lastIndex != -1) {
                outPath = inPath.substring(0, lastIndex);
                outPath += inPath.substring(lastIndex).equalsIgnoreCase(".mp4") ? "_convert.mp4" : ".mp4";
            }
        }
        return outPath;
    }

    /**
     * Converts from the task's path to the .mp4 path derived from it, at the task's resolution;
     * the callbacks below report the result, update isConvertWork and schedule the next task.
     */
    private void convertMedia(final ConvertVideoBean task) {
        final String inPath = task.getPath();
        final String outPath = replaceMp4Path(inPath);
        Logger.d(TAG, "输入路径 " + inPath);
        Logger.d(TAG, "输出路径 " + outPath);

        try {

            mediaConverter.convertAvi2Mp4(inPath, outPath, task.getResolution(),
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                            Logger.i(TAG, "Processing... start time : " + Calendar.getInstance().getTime().toString());
                            // The flag becomes true only when the converter reports a start, not
                            // when convertAvi2Mp4 is called.
                            isConvertWork = true;
                        }

                        @Override
                        public void onProgress(String message) {
                            isConvertWork = true;
                            Logger.w(TAG, "Processing\n" + message);
                        }

                        @Override
                        public void onFinish() {
                            Logger.e(TAG, "onFinish");
                            // onFinish also clears the flag; the success and failure handlers
                            // clear it themselves before they schedule the next task.
                            isConvertWork = false;
                        }

                        @Override
                        public void onSuccess(String message) {
                            isConvertWork = false;
                            Logger.e(TAG, "covert video success, path : " + outPath);
                            // On success the source is deleted, the output is announced to the
                            // media scanner and through the app's update broadcast carrying
                            // outPath, and only then is the database row removed.
                            deleteLocalFile(inPath);
                            notifyFileChange(outPath);
                            Intent intent = new Intent();
                            intent.setAction("com.lanlavia.update");
                            intent.putExtra("outPath", outPath);
                            sendBroadcast(intent);
                            ConvertVideoDao.getInstance().delete(task);
                            // The next queued task follows; reloading the database here would
                            // queue its rows a second time.
                            mHandler.sendEmptyMessageDelayed(MSG_CONVERT_NEXT, 100);
                        }

                        @Override
                        public void onFailure(String message) {
                            isConvertWork = false;
                            Logger.e(TAG, "covert video failed, path : " + outPath);
                            // On failure only the partial output is removed; the row stays, so the
                            // task is retried on the next database load. The next queued task follows.
                            deleteLocalFile(outPath);
                            mHandler.sendEmptyMessageDelayed(MSG_CONVERT_NEXT, 100);
                        }
                    });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When the converter refuses to start, the flag is cleared and the output deleted, but
            // no MSG_CONVERT_NEXT is posted; the task has already left the queue, so only its
            // database row brings it back on a later reload.
            e.printStackTrace();
            Logger.e(TAG, "e: " + e);
            isConvertWork = false;
            deleteLocalFile(outPath);
        }
    }

    /**
     * 通过文件路径删除文件
     */
    private boolean deleteLocalFile(String filePath) {
        // Returns true only when a non-empty path names an existing file and File.delete succeeds;
        // null, empty or missing paths return false.
        Logger.d(TAG, "要删除的文件 " + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field also ends the MSG_LOAD_CONVERT retry loop at its null check.
        if (mediaConverter != null) {
            mediaConverter.release();
            mediaConverter = null;
        }
    }
}
