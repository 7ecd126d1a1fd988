/*
 * Shows the phone's locally stored pictures or videos in a grid, chosen by the file type passed in
 * the launch intent. For pictures it also asks the connected camera for its media list: a notify
 * carries a path, the list text is fetched over HTTP, and each new .jpg is added to the grid and
 * downloaded into the app's Download folder. Background threads, OkHttp callbacks and download
 * results all fill the shared list and then post MSG_UPDATE. The main-thread handler then sorts
 * the list by creation time and rebuilds the adapter. onDestroy unregisters the camera listener
 * and shuts down the worker thread.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.HttpManager;
import com.jieli.stream.dv.running2.util.ThumbLoader;
import com.jieli.stream.dv.running2.util.ToastUtil;
import com.jieli.stream.dv.running2.util.json.JSonManager;
import com.jieli.stream.dv.running2.util.json.listener.OnCompletedListener;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.ui.activity.BaseActivity;
import com.lanlavia.zxufo.utils.FileUtil;
import com.lanlavia.zxufo.utils.FtpHandlerThread;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.ShareUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import uk.co.senab.photoview.image.ViewPagerActivity;

public class ScanFileActivity2 extends BaseActivity {


    /**
     * Log tag; the only message the handler acts on is MSG_UPDATE.
     */
    private static final String TAG = "ScanFileActivity2";
    private static final int MSG_UPDATE = 1;
    /**
     * File type from the intent, set in initVariables and read by every later step to pick
     * pictures or videos.
     */
    private int type;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.gv_file)
    GridView gvFile;
    private FileScanAdapter2 fileScanAdapter;
    // Filled by the local scan thread and the main thread at once, so it is a synchronized list.
    private List<FileInfo> list = Collections.synchronizedList(new ArrayList<FileInfo>());
    /**
     * Built with the activity on the main thread, so it runs there. Each MSG_UPDATE, whether from
     * a scan thread or a finished download, sorts the shared list and binds a fresh adapter to the
     * grid.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                Logger.d(TAG, "获取文件列表 " + type);
                // The scan thread may still be adding, so the sort holds the list's lock.
                synchronized (list) {
                    Collections.sort(list, new Comparator<FileInfo>() {
                        @Override
                        public int compare(FileInfo fileInfo, FileInfo fileInfo2) {
                            // Spaces are stripped and the create date is read as a whole number,
                            // so "123 456" compares as 123456. A date holding any other non-digit
                            // makes the BigInteger constructor throw NumberFormatException.
                            BigInteger f1 = new BigInteger(fileInfo.getCreateDate().replace(" ", ""));
                            BigInteger f2 = new BigInteger(fileInfo2.getCreateDate().replace(" ", ""));
                            // Arguments are reversed, so larger values, the newest files, come
                            // first.
                            return f2.compareTo(f1);
                        }
                    });
                }
                Logger.d(TAG, "排序完的 " + String.valueOf(list));
                // A new adapter is made on every update, so the click and item listeners below are
                // attached again each time.
                fileScanAdapter = new FileScanAdapter2(mContext, list);
                if (null != fileScanAdapter) {
                    if (null != gvFile) {
                        gvFile.setAdapter(fileScanAdapter);
                        gvFile.setOnItemClickListener(onItemClickListener);
                        fileScanAdapter.setOnItemListener(new FileScanAdapter2.OnItemListener() {
                            @Override
                            public void play(int position) {
                            }

                            @Override
                            public void del(int position) {
                                // The position indexes the same list the adapter holds, so it
                                // names the tapped entry. The file on disk is deleted first, then
                                // its entry is removed.
                                String path = list.get(position).getPath();
                                Logger.d(TAG, " del " + path);
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                list.remove(position);
                            }

                            @Override
                            public void share(int position) {
                                Logger.d(TAG, " share " + position);
                                String path = list.get(position).getPath();
                                FileUtil.shareFile(mContext, new File(path));
                            }
                        });
                    }
                }
            }
        }
    };
    private ExecutorService service = null;
    /**
     * Camera notifies arrive here once initFtp has registered this listener. Only the two
     * media-list topics start a download of the device's file list.
     */
    private final OnNotifyListener onNotifyResponse = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo data) {
            Logger.w(TAG, "OnNotifyListener data=" + data);
            if (data == null) {
                return;
            }

            String topic = data.getTopic();

            if (TextUtils.isEmpty(topic)) {
                return;
            }

            //过滤心跳事件
            if (topic.equals("CTP_KEEP_ALIVE")) {
                return;
            }

            switch (topic) {
                case "FORWARD_MEDIA_FILES_LIST":
                case "BEHIND_MEDIA_FILES_LIST":
                    if (data.getParams() == null)
                        return;

                    // A type of "0" means the device has no media files, so a toast is shown and
                    // nothing is fetched.
                    if ("0".equals(data.getParams().get("type"))) {
                        ToastUtil.showToastShort(getString(R.string.device_no_media_files));
                        return;
                    }

                    String path = data.getParams().get("path");
                    String ip = ClientManager.getClient().getAddress();
                    // The list's path from the notify becomes an HTTP URL on port 8080 of the
                    // connected device.
                    String url = AppUtils.formatUrl(ip,8080, path);
                    Logger.w(TAG, "url=" + url + ", ip=" + ip + ", path=" + path);

                    // The callback runs on an OkHttp thread, so tryToParseData and its list
                    // additions run off the main thread.
                    HttpManager.downloadFile(url, new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            Logger.e(TAG, "Error:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            Logger.i(TAG, "onResponse code = " + response.code());
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                ResponseBody responseBody = response.body();
                                if (null != responseBody) {
                                    // The whole body is read into memory and decoded with the
                                    // platform default charset.
                                    byte[] data = responseBody.bytes();
                                    String content = new String(data);
                                    Logger.w(TAG, "content length : " + content.length());

                                    if (!TextUtils.isEmpty(content)) {
                                        Logger.i(TAG, "content=" + content);

                                        //尝试解析数据
                                        tryToParseData(content);
                                    }
                                }

                            }
                            // The response is closed whether or not the code was 200.
                            response.close();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Rescans local storage for the current type, replacing the list, then posts an update 100 ms
     * later so the grid shows the result.
     */
    private Runnable localScanRunnable = new Runnable() {
        @Override
        public void run() {
            getFileInfo(type);
            // 更新界面
            if (null != list) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "接受到广播 " + type);
            // A new cached thread pool is made on every broadcast to run the scan.
            Executors.newCachedThreadPool()
                    .execute(localScanRunnable);
        }
    };

    public BaseApplication mApplication;
    private FtpHandlerThread mWorkHandlerThread;
    private int viewWidth;
    private int viewHeight;
    /**
     * Local Download entries found by the list-view threads, already filtered to one type code.
     */
    private List<com.jieli.stream.dv.running2.bean.FileInfo> allDataList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_file;
    }

    @Override
    protected void initVariables() {
        // Falls back to the picture type when the intent carries no file type.
        type = getIntent().getIntExtra(Constants.BundleKey.FILE_TYPE_BUNDLE, Constants.BundleKey.FILE_TYPE_PICTURE);
        mApplication = BaseApplication.getApplication();
        Logger.e(TAG, "type " + type);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Any type other than picture or video gets the "SDCard" title.
        switch (type) {
            case Constants.BundleKey.FILE_TYPE_PICTURE:
                tvTitle.setText("Pictures");
                break;
            case Constants.BundleKey.FILE_TYPE_VEDIO:
                tvTitle.setText("Videos");
                break;
            default:
                tvTitle.setText("SDCard");
                break;
        }
    }

    @Override
    protected void initData() {
        loadFileList(type);
    }

    /**
     * Scans local files once, then rescans each time a "com.lanlavia.update" broadcast arrives.
     */
    private void initOldData() {
        Executors.newCachedThreadPool()
                .execute(localScanRunnable);
        Logger.e(TAG, " initData-- ");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanlavia.update");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initFtp() {
        // The thread is started before it is handed to the application and given the UI handler,
        // so it is running before anyone uses it.
        mWorkHandlerThread = new FtpHandlerThread("browse_thread", getApplicationContext(), mApplication);
        mWorkHandlerThread.start();
        mApplication.setWorkHandlerThread(mWorkHandlerThread);
        mWorkHandlerThread.setUIHandler(mHandler);
        service = Executors.newSingleThreadExecutor();
        // Four grid columns with five 2 dp gaps. On a 1080 px screen where 2 dp is 6 px, the width
        // is (1080 − 30) / 4 = 262 and the 16:9 height is 262 × 9 / 16 = 147 after integer
        // division.
        viewWidth = (AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 2) * 5) / 4;
        viewHeight = viewWidth * 9 / 16;

        mWorkHandlerThread.setUIHandler(mHandler);
        mWorkHandlerThread.setRefuseNewTasks(false);

        // The listener is registered before the request is sent, so the device's reply notify is
        // not missed.
        ClientManager.getClient().registerNotifyListener(onNotifyResponse);
        //请求文件信息
        requestFileMsgText();
    }

    /**
     * 获取设备文件信息
     */
    private void requestFileMsgText() {
        Logger.w(TAG, "-requestFileMsgText-isSdcardExist=" + mApplication.isSdcardExist());
        // Nothing is requested when the application reports no SD card.
        if (mApplication.isSdcardExist()) {
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            Logger.w(TAG, "-requestFileMsgText- CameraType : " + cameraType);

            ClientManager.getClient().tryToRequestMediaFiles(cameraType,
                    new SendResponse() {
                        @Override
                        public void onResponse(Integer result) {
                            // Any result other than 1 is only logged; no retry is made.
                            if (result != 1) {
                                Logger.e(TAG, "Send failed");
                            }
                        }
                    });
        }
    }

    private void downloadSdPicture(com.jieli.stream.dv.running2.bean.FileInfo fileInfo, String path) {
        // The device file path is turned into a URL on port 8080. The image is saved to the given
        // local path.
        String url = AppUtils.formatUrl(ClientManager.getClient().getConnectedIP(), 8080, fileInfo.getPath());
        ThumbLoader.getInstance().downloadWebImage(mContext, url, path, new ThumbLoader.OnDownloadListener() {
            @Override
            public void onResult(boolean isSuccess, String path) {
                Logger.e(TAG, "downloadWebImage result " + isSuccess + " url " + path);
                if (isSuccess) {
                    // The local path is recorded after a successful download, so a later parse of
                    // the device list skips it. An update is then posted to redraw the grid.
                    ShareUtil.saveSDFilesRecords(ScanFileActivity2.this, path);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
                }
            }
        });
    }

    private void tryToParseData(String desc) {
        if (TextUtils.isEmpty(desc)) {
            Logger.e(TAG, "tryToParseData: desc is empty!!");
            return;
        }
        // When parsing succeeds, the parsed entries are read back from the JSonManager singleton.
        JSonManager.getInstance().parseJSonData(desc, new OnCompletedListener<Boolean>() {
            @Override
            public void onCompleted(Boolean isSuccess) {
                if (isSuccess) {
                    List<com.jieli.stream.dv.running2.bean.FileInfo> fileInfos = JSonManager.getInstance().getInfoList();

                    // The list is made with the activity; this and the local scan thread add to
                    // it at the same time.
                    if (list == null)
                        list = new ArrayList<>();

                    // Every download goes to the FMedia/Download folder for this app name and
                    // UUID.
                    String path = AppUtils.splicingFilePath(mApplication.getAppName(),
                            mApplication.getUUID(),
                            "FMedia",
                            "Download");

                    Logger.d(TAG, "-tryToParseData- parseJSonData success !!!" + String.valueOf(list));

                    for (com.jieli.stream.dv.running2.bean.FileInfo fileInfo : fileInfos) {

                        // Only entries whose name contains ".jpg" or ".JPG" are kept. This is a
                        // substring test, so the extension need not come last.
                        if (fileInfo.getName() == null || !(fileInfo.getName().contains(".jpg") || fileInfo.getName().contains(".JPG")))
                            continue;

                        Logger.d(TAG, "-tryToParseData- parseJSonData success fileInfo " + fileInfo);
                        FileInfo item = new FileInfo();
                        item.setIsAVI(fileInfo.isVideo());
                        item.setTitle(fileInfo.getName());
                        item.setPath(fileInfo.getPath());
                        item.setCreateDate(fileInfo.getCreateTime());

                        String localPath = path + "/" + fileInfo.getName();
                        File file = new File(localPath);
                        // Names that resolve outside the Download folder are skipped. For example,
                        // "../x.jpg" under "/a/Download" resolves to "/a/x.jpg".
                        if (!isInsideFolder(new File(path), file)) {
                            Logger.w(TAG, "-tryToParseData- skip file name " + fileInfo.getName());
                            continue;
                        }
                        // A file that already exists locally, or was already downloaded, is
                        // skipped; the entries after it are still checked.
                        if (TextUtils.isEmpty(localPath) || file.exists()
                                || ShareUtil.getSDFilesRecords(ScanFileActivity2.this).contains(localPath)) {
                            continue;
                        } else {
                            // The duplicate check runs while the item still holds the device path.
                            // The path is then switched to the local one that the download will
                            // write, which is what the grid shows.
                            if (!list.contains(item)) {
                                item.setPath(localPath);
                                list.add(item);
                                //开始下载 没有的文件
                                downloadSdPicture(fileInfo, localPath);
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "-tryToParseData- parseJSonData failed!!!");
                }
            }
        });

    }

    /**
     * Only the picture type opens a viewer. Video taps are just logged.
     */
    private AdapterView.OnItemClickListener onItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (type == Constants.BundleKey.FILE_TYPE_PICTURE) {
                Logger.d(TAG, " Constants.BundleKey.FILE_TYPE_PICTURE ");
                Intent intent = new Intent(mContext, ViewPagerActivity.class);
                intent.putExtra("image_index", position);
                ArrayList<String> paths = new ArrayList<>();

                // Paths are collected in list order, which is the order the adapter shows after
                // sorting, so the tapped position indexes the same file.
                for (int i = 0; i < list.size(); i++) {
                    paths.add(list.get(i).getPath());
                }
                intent.putStringArrayListExtra("image_urls", paths);
                mContext.startActivity(intent);
            } else if (type == Constants.BundleKey.FILE_TYPE_VEDIO) {
                Logger.d(TAG, " Constants.BundleKey.FILE_TYPE_VEDIO ");
            }
        }
    };

    /**
     * Compares canonical paths and adds a trailing separator to the folder, so
     * "/a/Download2/x.jpg" does not count as inside "/a/Download". If either path cannot be
     * resolved, the file counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public Uri getShareFileUri(String path) {

        return gdut.bsx.share2.FileUtil.getFileUri(this, "*/*", new File(path));
    }


    @OnClick(R.id.iv_back)
    void backClickEvent(View v) {
        this.finish();
    }

    /**
     * Replaces the list field with a new filtered list from local storage. Any other type leaves
     * the list as it is.
     */
    private void getFileInfo(int type) {
        switch (type) {
            case Constants.BundleKey.FILE_TYPE_PICTURE:
                this.list = getFileType(FileUtil.getLocalFileInfo(Constants.FILE_PICTURE, true), false);
                break;
            case Constants.BundleKey.FILE_TYPE_VEDIO:
                this.list = getFileType(FileUtil.getLocalFileInfo(Constants.FILE_VEDIO, true), true);
                break;
            default:
                break;
        }
    }

    /**
     * Only the picture type starts the camera connection and asks the device for its files. Videos
     * are loaded from local storage only, and other types load nothing.
     */
    private void loadFileList(int type) {
        switch (type) {
            case Constants.BundleKey.FILE_TYPE_PICTURE:
                initPictureListView();
                initFtp();
                break;
            case Constants.BundleKey.FILE_TYPE_VEDIO:
                initVideoListView();
                break;
            default:

                break;
        }
    }

    /**
     * In video mode it keeps video entries whose path is not one of the .mp4 names built from .avi
     * files. In picture mode it keeps non-video entries whose path does not end in "_th.jpg", so
     * "a_th.jpg" is dropped and "a.jpg" kept.
     */
    private List<FileInfo> getFileType(List<FileInfo> list, boolean isAVI) {
        Logger.d(TAG, " getFileType " + list);
        List<FileInfo> filtered = new ArrayList<>();
        List<String> mp4List = getAviRepeat(list);

        for (FileInfo fileInfo : list) {
            if (isAVI) {
                if (fileInfo.getIsAVI() && !mp4List.contains(fileInfo.getPath())) {
                    filtered.add(fileInfo);
                }
            } else {
                if (!fileInfo.getIsAVI() && !fileInfo.getPath().endsWith("_th.jpg")) {
                    filtered.add(fileInfo);
                }
            }
        }
        return filtered;
    }

    /**
     * 获取.avi格式填充.mp4时候重复的
     */
    private List<String> getAviRepeat(List<FileInfo> list) {
        // For each ".avi" path, the name returned by FileUtil.getFirName gets ".mp4" appended.
        // Paths with no such name add nothing.
        List<String> mp4List = new ArrayList<>();
        for (FileInfo fileInfo : list) {
            String path = fileInfo.getPath();
            if (path.endsWith(".avi")) {

                String mp4 = FileUtil.getFirName(path);
                if (mp4 != null) {
                    mp4 = mp4 + ".mp4";
                    Logger.d(TAG, " 添加的MP4 " + mp4);
                    mp4List.add(mp4);
                }
            }
        }
        return mp4List;
    }

    @Override
    protected void onDestroy() {
        // The camera listener is removed first, so no new list downloads start during teardown.
        ClientManager.getClient().unregisterNotifyListener(onNotifyResponse);
        if (null != mWorkHandlerThread) {
            // Downloads are stopped, new tasks are refused, the pool is cancelled and queued work
            // is cleared, all before the thread quits. quitSafely needs API 18, so older devices
            // use quit.
            mWorkHandlerThread.setIsStopDownLoadThread(true);
            mWorkHandlerThread.setRefuseNewTasks(true);
            mWorkHandlerThread.tryToCancelThreadPool();
            mWorkHandlerThread.getWorkHandler().removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWorkHandlerThread.quitSafely();
            } else {
                mWorkHandlerThread.quit();
            }
            mWorkHandlerThread = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化图片列表的界面
     */
    private void initPictureListView() {
        // Runs on a new thread: reads the Download entries under the app's folder, keeps those
        // that selectTypeList returns for code 1, adds them to the list and posts an update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String srcPath = AppUtils.splicingFilePath(mApplication.getAppName(),
                        mApplication.getUUID(),
                        null,
                        null);
                // Nothing is added or posted when the query returns null.
                allDataList = AppUtils.queryAllLocalFileList(srcPath, "Download");
                if (null != allDataList) {
                    allDataList = AppUtils.selectTypeList(allDataList, 1);
                    Dbug.i(TAG, "allDataList size = " + allDataList.size());
                    if (list == null)
                        list = new ArrayList<>();
                    for (com.jieli.stream.dv.running2.bean.FileInfo fileInfo : allDataList) {
                        Dbug.i(TAG, "fileInfo  = " + fileInfo);
                        FileInfo item = new FileInfo();
                        item.setIsAVI(fileInfo.isVideo());
                        item.setTitle(fileInfo.getName());
                        item.setPath(fileInfo.getPath());
                        item.setCreateDate(fileInfo.getCreateTime());
                        list.add(item);
                    }
                    if (null != list) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
                    }
                } else {
                    Dbug.e(TAG, "allDataList is null");
                }

            }
        }).start();
    }

    /**
     * 初始化视频列表的界面
     */
    private void initVideoListView() {
        // Same as the picture loader, except that selectTypeList is called with code 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String srcPath = AppUtils.splicingFilePath(mApplication.getAppName(),
                        mApplication.getUUID(),
                        null,
                        null);
                Dbug.w(TAG, "start query srcPath=" + srcPath);
                allDataList = AppUtils.queryAllLocalFileList(srcPath, "Download");
                if (null != allDataList) {
                    allDataList = AppUtils.selectTypeList(allDataList, 2);
                    Dbug.i(TAG, "allDataList size = " + allDataList.size());
                    if (list == null)
                        list = new ArrayList<>();
                    for (com.jieli.stream.dv.running2.bean.FileInfo fileInfo : allDataList) {
                        Dbug.i(TAG, "fileInfo  = " + fileInfo);
                        FileInfo item = new FileInfo();
                        item.setIsAVI(fileInfo.isVideo());
                        item.setTitle(fileInfo.getName());
                        item.setPath(fileInfo.getPath());
                        item.setCreateDate(fileInfo.getCreateTime());
                        list.add(item);
                    }
                    if (null != list) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
                    }
                } else {
                    Dbug.e(TAG, "allDataList is null");
                }
            }
        }).start();
    }
}
