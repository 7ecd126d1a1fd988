/*
 * Lists the AVI recordings on a connected camera's SD card in a grid, fetches preview frames for
 * them from the device, and lets the user play each file from the device or download or delete a
 * local copy. On start it asks the device for its media list. The device answers with a FORWARD_
 * or BEHIND_MEDIA_FILES_LIST notification naming a file, which is fetched over HTTP, parsed into
 * totalList and shown through SDFileScanAdapter. Files with no stored thumbnail are queued in
 * thumbList and their paths sent in a cover request. A MULTI_COVER_FIGURE status "0" notification
 * then opens a frame stream, and its frames are written to disk by SaveVideoThumb threads that
 * pair each frame with the head of thumbList, closing the stream once the queue is empty.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.util.ICommon;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;
import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.bean.ThumbnailInfo;
import com.jieli.stream.dv.running2.ui.activity.GenericActivity;
import com.jieli.stream.dv.running2.ui.dialog.DownloadDialog;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.HttpManager;
import com.jieli.stream.dv.running2.util.ThumbLoader;
import com.jieli.stream.dv.running2.util.ThumbnailManager;
import com.jieli.stream.dv.running2.util.ToastUtil;
import com.jieli.stream.dv.running2.util.json.JSonManager;
import com.jieli.stream.dv.running2.util.json.listener.OnCompletedListener;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.ui.activity.BaseActivity;
import com.lanlavia.zxufo.utils.BufChangeHex;
import com.lanlavia.zxufo.utils.FileUtil;
import com.lanlavia.zxufo.utils.FtpHandlerThread;
import com.lanlavia.zxufo.utils.IConstant;
import com.lanlavia.zxufo.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * initData dereferences mApplication, which only initVariables sets, so initVariables must have
 * run before initData.
 */
public class SDcardFileActivity2 extends BaseActivity implements IConstant, ICommon {

    private static final String TAG = SDcardFileActivity2.class.getSimpleName();

    /**
     * Holds the AVI entries gathered from every list notification; it is created on the first
     * successful parse and never replaced, so the adapter that shares this reference sees later
     * appends.
     */
    private List<FileInfo> totalList;
    /**
     * Worker thread that takes thumbnail download requests; it is also registered on the
     * application object and is torn down in onDestroy.
     */
    private FtpHandlerThread mWorkHandlerThread;
    private boolean isFirstUpdate = false;
    private boolean isOpenList = false;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.gv_file)
    GridView gvFile;

    private BaseApplication mApplication;

    @Override
    protected void initVariables() {
        mApplication = (BaseApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("SDCard");
    }

    @Override
    protected void initData() {
        // The worker thread is started and handed the UI handler before any notification can
        // arrive that needs it.
        mWorkHandlerThread = new FtpHandlerThread("browse_thread", getApplicationContext(), mApplication);
        mWorkHandlerThread.start();
        mApplication.setWorkHandlerThread(mWorkHandlerThread);
        mWorkHandlerThread.setUIHandler(mHandler);
        // A single-thread executor runs getVideoBitmap tasks one at a time, which is why
        // lastNameList can be a plain ArrayList.
        service = Executors.newSingleThreadExecutor();
        saveThumbThreads = Collections.synchronizedSet(new HashSet<SaveVideoThumb>());
        // Sizes a grid cell for four columns with five 2dp gaps; e.g. a 1080-pixel-wide screen at
        // 3 pixels per dp gives (1080 - 6*5) / 4 = 262 wide and 262*9/16 = 147 high.
        viewWidth = (AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 2) * 5) / 4;
        viewHeight = viewWidth * 9 / 16;
        mWorkHandlerThread.setUIHandler(mHandler);
        // Lets the worker thread accept tasks; onDestroy sets this back to true before quitting
        // the thread.
        mWorkHandlerThread.setRefuseNewTasks(false);
        // The listener is registered before the list request goes out, so the notification that
        // answers it can be handled; onDestroy unregisters it.
        ClientManager.getClient().registerNotifyListener(onNotifyResponse);
        Logger.w(TAG, "-requestFileMsgText--");
        requestFileMsgText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_file;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * mVideoThumbnail stays null until a MULTI_COVER_FIGURE notification opens the stream, so
     * there may be nothing to close.
     */
    private void stopThumbnailReceive() {
        Log.i(TAG, "--------------------------------------stopThumbnailReceive--------------------------");
        if(mVideoThumbnail != null){
            mVideoThumbnail.close();
        }
    }

    /**
     * Asks for the media list only when the application reports an SD card. The list itself
     * arrives later as a notification handled by onNotifyResponse; this SendResponse only reports
     * whether the request was sent, with 1 meaning sent.
     */
    private void requestFileMsgText() {
        Logger.w(TAG, "-requestFileMsgText-isSdcardExist=" + mApplication.isSdcardExist());
        if (mApplication.isSdcardExist()) {
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            Logger.w(TAG, "-requestFileMsgText- CameraType : " + cameraType);
            ClientManager.getClient().tryToRequestMediaFiles(cameraType, new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                    if (result != 1) {
                        Logger.e(TAG, "Send failed");
                    }
                }
            });
        }
    }

    /**
     * Empty text is dropped before parsing; on success the parsed entries are merged into
     * totalList, the grid is refreshed and covers are requested.
     */
    private void tryToParseData(String desc) {
        if (TextUtils.isEmpty(desc)) {
            Logger.e(TAG, "tryToParseData: desc is empty!!");
            return;
        }

        JSonManager.getInstance().parseJSonData(desc, new OnCompletedListener<Boolean>() {
            @Override
            public void onCompleted(Boolean parseSuccess) {
                // Parsed entries are appended to totalList and never cleared. A file that an
                // earlier list notification already added is not added again.
                if (parseSuccess) {
                    List<FileInfo> fileList = JSonManager.getInstance().getInfoList();

                    if (totalList == null) {
                        totalList = new ArrayList<>();
                    }
                    Logger.d(TAG, "-tryToParseData- parseJSonData success !!!" + String.valueOf(totalList));
                    List<String> thumbPathList = new ArrayList<>();
                    for (FileInfo file :
                            fileList) {
                        // Entries with no name are skipped, and only names containing ".AVI" or
                        // ".avi" in exactly that case are kept, so a name like "CLIP.Avi" is left
                        // out.
                        if (file.getName() != null) {
                            // Compares each new path against every stored path; e.g. a repeated
                            // notification carrying the same 20 files adds nothing.
                            boolean listed = false;
                            for (FileInfo old : totalList) {
                                listed |= TextUtils.equals(old.getPath(), file.getPath());
                            }
                            if (!listed && (file.getName().contains(".AVI") || file.getName().contains(".avi"))) {
                                totalList.add(file);
                            }
                        }
                    }
                    // The grid is refreshed first, so the names show with placeholders while cover
                    // frames are still on their way.
                    updateDeviceFileList();
                    // Passes the whole accumulated list, not only the new entries;
                    // requestVideoThumbnail leaves out files whose thumbnail is already on disk.
                    requestVideoThumbnail(totalList);
                } else {
                    Logger.d(TAG, "-tryToParseData- parseJSonData failed!!!");
                }
            }
        });
    }

    /**
     * Created once, on the first parse, and then reattached on each update with the same list
     * reference.
     */
    private SDFileScanAdapter sdFileScanAdapter;

    /**
     * setAdapter is called on every update; the adapter reads totalList live, so
     * notifyDataSetChanged shows any appended rows.
     */
    private void updateDeviceFileList() {
        if (sdFileScanAdapter == null) {
            sdFileScanAdapter = new SDFileScanAdapter(mContext, totalList);
        }
        gvFile.setAdapter(sdFileScanAdapter);
        sdFileScanAdapter.notifyDataSetChanged();
    }
    //视频缩略图
    private List<FileInfo> thumbList;

    /**
     * Rebuilds thumbList from scratch and sends the matching paths in one cover request. thumbList
     * and pathList hold the same files in the same order, and SaveVideoThumb relies on that order
     * to match each arriving frame to the head of thumbList.
     */
    private void requestVideoThumbnail(List<FileInfo> fileList) {
        if (fileList != null) {
            Log.e(TAG + " TEST", "---------requestVideoThumbnail " + fileList.size());
            final List<String> pathList = new ArrayList<>();
            if(thumbList == null){
                thumbList = new ArrayList<>();
            }else{
                thumbList.clear();
            }
            for (FileInfo fileInfo : fileList) {
                Log.e(TAG + "TEST", "fileInfo " + fileList.size());
                //缩略图保存路径
                String saveUrl = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(), "FMedia", ".thumbnail") + File.separator + AppUtils.getVideoThumbName(fileInfo);
                // Copies the fields that SaveVideoThumb later needs to rebuild the thumbnail path
                // for this file.
                ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
                thumbnailInfo.setCameraType(fileInfo.getCameraType());
                thumbnailInfo.setPath(fileInfo.getPath());
                thumbnailInfo.setName(fileInfo.getName());
                thumbnailInfo.setVideo(true);
                thumbnailInfo.setDuration(fileInfo.getDuration());
                thumbnailInfo.setSaveUrl(saveUrl);
                thumbnailInfo.setStartTime(fileInfo.getStartTime());
                thumbnailInfo.setCreateTime(fileInfo.getCreateTime());
                thumbnailInfo.setEndTime(fileInfo.getEndTime());
                thumbnailInfo.setType(fileInfo.getType());
                // A file already saved at saveUrl is not requested; e.g. with 5 listed files of
                // which 2 have thumbnails, pathList and thumbList both receive the other 3, in
                // list order.
                if (!AppUtils.checkFileExist(saveUrl)) {
                    pathList.add(fileInfo.getPath());
                    Log.e(TAG, "thumbnailRequestQueue add thumbnailInfo ->" + thumbnailInfo);
                    thumbList.add(thumbnailInfo);
                } else {
                    Log.e(TAG, "fileInfo has save ->" + thumbnailInfo.getSaveUrl());
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            // When every file already has a thumbnail, no request is sent, so no frame stream is
            // opened.
            if (pathList.size() != 0) {
                Log.e(TAG, "Send tryToRequestVideoCover " + pathList);
                ClientManager.getClient().tryToRequestVideoCover(pathList, new SendResponse() {
                    @Override
                    public void onResponse(Integer result) {
                        if (result != 1) {
                            Log.e(TAG, "Send failed");
                        } else {
                            Log.e(TAG, "tryToRequestVideoCover sucess " + String.valueOf(pathList));
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.iv_back)
    void backClickEvent(View v) {
        finish();
    }


    /**
     * Created on the thread that constructs the activity, so work that SaveVideoThumb and
     * getVideoBitmap post through it runs on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Frame stream for covers; it is obtained from ThumbnailManager on the first status "0"
     * notification and reused afterwards.
     */
    private VideoThumbnail mVideoThumbnail;
    /**
     * Dispatches device notifications by topic. Null data, an empty topic, keep-alives and any
     * other topic are ignored.
     */
    private final OnNotifyListener onNotifyResponse = new OnNotifyListener() {
        public void onNotify(NotifyInfo data) {
            Logger.w(TAG, "OnNotifyListener data=" + data);
            //FORWARD_MEDIA_FILES_LIST, BEHIND_MEDIA_FILES_LIST
            if (data == null) return;
            String topic = data.getTopic();
            if (TextUtils.isEmpty(topic)) {
                return;
            }
            if (topic.equals("CTP_KEEP_ALIVE")) {
                return;
            }
            switch (topic) {
                case "FORWARD_MEDIA_FILES_LIST":
                case "BEHIND_MEDIA_FILES_LIST":
                    if (data.getParams() == null) return;
                    String typeStr = data.getParams().get("type");
                    // A type of "0" means the device has no media files; a toast is shown and
                    // nothing is downloaded.
                    if ("0".equals(typeStr)) {
                        ToastUtil.showToastShort(getString(R.string.device_no_media_files));
                        return;
                    }
                    String path = data.getParams().get("path");
                    String ipAddress = ClientManager.getClient().getAddress();
                    // The notification carries only a path on the device; the list text is fetched
                    // from the device's HTTP server on port 8080.
                    String formatUrl = AppUtils.formatUrl(ipAddress, 8080, path);
                    Logger.w(TAG, "url=" + formatUrl + ", ip=" + ipAddress + ", path=" + path);
                    //开始下载数据
                    HttpManager.downloadFile(formatUrl, new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            Logger.e(TAG, "Error:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            Logger.i(TAG, "onResponse code = " + response.code());
                            // Only a 200 response is parsed; any other code just closes the
                            // response.
                            if (response.code() == 200) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    // The body is decoded with the platform's default charset.
                                    String desc = new String(body.bytes());
                                    Logger.w(TAG, "content length : " + desc.length());
                                    if (!TextUtils.isEmpty(desc)) {
                                        Logger.i(TAG, "content=" + desc);
                                        tryToParseData(desc);
                                    }
                                }
                            }
                            // Closing releases the connection for every status code that reaches
                            // this point.
                            response.close();
                        }
                    });
                    break;
                case "MULTI_COVER_FIGURE":
                    if (data.getParams() == null) {
                        Log.e(TAG, "getParams is null 1");
                        return;
                    }
                    Log.e(TAG, "---------------MULTI_VIDEO_COVER ... " + data.getParams().get("status"));
                    // Status "0" opens the frame stream and installs the per-frame handler; "1"
                    // marks the end and is only logged; any other status logs its parameters.
                    if ("0".equals(data.getParams().get("status"))) {
                        if (mVideoThumbnail == null) {
                            mVideoThumbnail = ThumbnailManager.getInstance();
                        }
                        Log.e(TAG, "topic->MULTI_VIDEO_COVER->create");
                        // create is called again on every status "0" notification, reusing the
                        // same instance.
                        mVideoThumbnail.create(2226, ClientManager.getClient().getAddress());
                        mVideoThumbnail.setOnFrameListener(new OnFrameListener() {
                            @Override
                            public void onFrame(byte[] data, PictureInfo info) {
                                Dbug.w(TAG + " aaa", "-onFrame- start! ");
                                if (data == null || info == null) {
                                    Dbug.e(TAG + " aaa", "onFrame: object is null");
                                    return;
                                }
                                String path = info.getPath();
                                // Frames whose path is empty or does not end in an AVI extension
                                // go through FrameCodec, and their JPEG result reaches
                                // mOnFrameCodecListener. AVI frames are handed to SaveVideoThumb
                                // as received.
                                if (TextUtils.isEmpty(path) || !(path.endsWith(".AVI") || path.endsWith(".avi"))) {
                                    // The codec is created once and then reused for all later
                                    // frames.
                                    if (mFrameCodec == null) {
                                        mFrameCodec = new FrameCodec();
                                        mFrameCodec.setOnFrameCodecListener(mOnFrameCodecListener);
                                    }

                                    Dbug.w(TAG + " aaa", "-convertToJPG- mediaInfo =" + info.toString());
                                    int width = info.getWidth();
                                    int height = info.getHeight();
                                    // A frame that reports no size is skipped without touching
                                    // thumbList, so it uses up no queue entry.
                                    if (width > 0 && height > 0) {
                                        boolean ret = mFrameCodec.convertToJPG(data, width, height, path);
                                        Dbug.w(TAG + " aaa", "-convertToJPG- ret=" + ret);
                                    }
                                } else {
                                    // Each frame is saved on a thread of its own, which stays in
                                    // saveThumbThreads until it ends.
                                    SaveVideoThumb svt = new SaveVideoThumb(data, mHandler);
                                    saveThumbThreads.add(svt);
                                    svt.start();
                                }
                            }
                        });

                    } else if ("1".equals(data.getParams().get("status"))) {
                        Log.e(TAG, "topic->MULTI_VIDEO_COVER->finish");
                    } else {
                        Log.e(TAG, data.getParams().toString());
                    }
                    break;
            }
        }
    };

    private FrameCodec mFrameCodec = null;
    /**
     * Receives FrameCodec's results; the converted bytes then follow the same save path as AVI
     * frames.
     */
    private final FrameCodec.OnFrameCodecListener mOnFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] data, MediaMeta mediaMeta) {
            //data 为返回的缩略图数据
            if (null != data) {
                Dbug.w(TAG, "-onCompleted- bytes size=" + data.length + ",mediaMeta=" + mediaMeta);
                SaveVideoThumb svt = new SaveVideoThumb(data, mHandler);
                saveThumbThreads.add(svt);
                svt.start();
            }
        }

        // A failed conversion closes the frame stream and drops the head of the queue, so that
        // file is not paired with a later frame.
        @Override
        public void onError(String s) {
            //缩略图转换出错
            if (mVideoThumbnail != null) {
                Dbug.i(TAG, "mVideoThumbnail close - 003");
                mVideoThumbnail.close();
            }
            // Locks on the activity, the same monitor SaveVideoThumb uses when it takes the head
            // of the queue.
            synchronized (SDcardFileActivity2.this) {
                if (thumbList != null && thumbList.size() > 0) {
                    thumbList.remove(0);
                }
            }
        }
    };

    private ExecutorService service = null;
    /**
     * Handle of the most recent getVideoBitmap task; because the name is passed to submit, its
     * result is that name.
     */
    private Future<String> future = null;
    /**
     * Names already handed to the worker thread for a thumbnail download, so repeated requests for
     * one name ask only once; it is read and written only inside executor tasks.
     */
    private List<String> lastNameList = new ArrayList<>();
    /**
     * Cell size in pixels, set in initData; SaveVideoThumb crops each frame to this size.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Finds or builds a preview for a locally stored video off the UI thread and posts it to
     * imageView. In order, it uses a ready thumbnail under Constants.FILE_THUMB, then a frame
     * taken from the local video. If the video is missing or gives no frame or metadata, it asks
     * the worker thread once per name to download a thumbnail.
     */
    private void getVideoBitmap(final ImageView imageView, final String name, final String path, final String date) {
        // Returns before queuing any task when there is no view or when name or path is null or
        // empty.
        if (imageView == null || name == null || name.isEmpty() || path == null || path.isEmpty()) {
            Logger.d(TAG, "parameter is null.");
            return;
        }
        Logger.d(TAG, "name  " + name + " path " + path + " date " + date);
        future = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String videoThumbPath = Constants.FILE_THUMB;
                    String correctName = BufChangeHex.getVideoThumb(name, videoThumbPath);
                    final File newThumbFile = new File(videoThumbPath + correctName);
                    Logger.d(TAG, "service correctPath " + videoThumbPath + correctName + " videoThumbPath " + videoThumbPath + " name " + name);
                    if (newThumbFile.exists() && newThumbFile.isFile()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inJustDecodeBounds = false;
                                // A sample size of 10 asks for a reduced decode to save memory;
                                // the decode runs inside the posted Runnable, on mHandler's
                                // thread.
                                opts.inSampleSize = 10;
                                Bitmap cap = BitmapFactory.decodeFile(newThumbFile.getAbsolutePath(), opts);
                                imageView.setImageBitmap(cap);
                            }
                        });
                        // Returning here means no video is decoded when a thumbnail already
                        // exists.
                        return;
                    }
                    String fileName = BufChangeHex.combineDateStr(name, date);
                    String savePathName = Constants.FILE_THUMB + fileName;
                    File file = new File(savePathName);
                    // With no local video there is nothing to read, so a download is requested,
                    // unless this name was requested before.
                    if (!file.exists()) {
                        if (!lastNameList.contains(name)) {
                            Logger.e(TAG, " filename ===> " + name);
                            mWorkHandlerThread.tryToDownloadThumbnail(name, path, date);
                            lastNameList.add(name);
                        }
                        return;
                    }
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // A failed setDataSource is only logged. Metadata that then comes back
                        // null leads to a download request, while a thrown exception is logged by
                        // the enclosing catch.
                        try {
                            retriever.setDataSource(savePathName);
                        } catch (Exception e) {
                            Logger.e(TAG, "MediaMetadataRetriever err : " + e.getMessage());
                            e.printStackTrace();
                        }
                        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        Logger.e(TAG, " the video name =" + name + " duration = " + duration + " videoWidth = " + width + "  videoHeight = " + height);
                        // A missing duration, width or height marks the file as unreadable and
                        // triggers the same once-per-name download request.
                        if (duration == null || width == null || height == null) {
                            if (!lastNameList.contains(name)) {
                                Logger.e(TAG, " filename ===> " + name);
                                mWorkHandlerThread.tryToDownloadThumbnail(name, path, date);
                                lastNameList.add(name);
                            }
                            return;
                        }
                        Bitmap video = ThumbnailUtils.createVideoThumbnail(savePathName, MediaStore.Video.Thumbnails.MINI_KIND);
                        // Scales and center-crops the MINI_KIND frame to 120x70; a null source
                        // frame gives a null result, which also triggers the download request.
                        final Bitmap newBitmap = ThumbnailUtils.extractThumbnail(video, 120, 70);
                        if (newBitmap == null) {
                            Logger.d(TAG, "the bitmap is null");
                            if (!lastNameList.contains(name)) {
                                Logger.e(TAG, " filename ===> " + name);
                                mWorkHandlerThread.tryToDownloadThumbnail(name, path, date);
                                lastNameList.add(name);
                            }
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(newBitmap);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception --> " + e.getMessage());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "err =" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, name);
    }

    /**
     * Teardown runs in dependency order: the notification source is unregistered first, then the
     * frame stream is closed, then the worker thread is stopped, and finally posts still pending
     * on the UI handler are dropped.
     */
    @Override
    public void onDestroy() {
        isFirstUpdate = false;
        ClientManager.getClient().unregisterNotifyListener(onNotifyResponse);
        stopThumbnailReceive();
        if (mWorkHandlerThread != null) {
            // Flags stop downloads in progress and refuse new tasks before the pool is cancelled,
            // so no task slips in between.
            mWorkHandlerThread.setIsStopDownLoadThread(true);
            mWorkHandlerThread.setRefuseNewTasks(true);
            mWorkHandlerThread.tryToCancelThreadPool();
            mWorkHandlerThread.getWorkHandler().removeCallbacksAndMessages(null);
            // quitSafely, available from API 18, lets messages that are already due finish before
            // the looper stops; older releases can only quit, which drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWorkHandlerThread.quitSafely();
            } else {
                mWorkHandlerThread.quit();
            }
            mWorkHandlerThread = null;
        }
        // Drops queued grid refreshes and image posts so none of them runs against destroyed
        // views.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }


    /**
     * Swaps the text after the last dot for ".mp4"; e.g. "DCIM/V001.AVI" becomes "DCIM/V001.mp4".
     * An empty path or a path with no dot gives null.
     */
    private static String replaceMp4Path(final String path) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(".");
            if (index != -1) {
                return path.substring(0, index) + ".mp4";
            }
        }
        return null;
    }

    /**
     * Works like replaceMp4Path but appends ".AVI"; e.g. "V001.mp4" becomes "V001.AVI".
     */
    private static String replaceAVIPath(final String path) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(".");
            if (index != -1) {
                return path.substring(0, index) + ".AVI";
            }
        }
        return null;
    }

    /**
     * Grid adapter over the activity's shared list, read live on every call. Each row plays the
     * file from the device when its picture is tapped. It offers either download, or delete plus
     * local playback, depending on whether a downloaded copy exists.
     */
    public static class SDFileScanAdapter extends BaseAdapter {

        private Context context;
        List<FileInfo> fileList;

        public SDFileScanAdapter(Context context, List<FileInfo> fileList) {
            this.context = context;
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every listener is set again on each call, because a recycled row still carries the
         * listeners of the position it last showed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row caches its views in a ViewHolder stored as the row's tag; recycled rows
            // read them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_file_scan, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPic = convertView.findViewById(R.id.iv_img);
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                viewHolder.ivPlay = convertView.findViewById(R.id.iv_play);
                viewHolder.ivOpareate = convertView.findViewById(R.id.iv_opareate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final FileInfo info = fileList.get(position);

            Dbug.w(TAG + " aaa", "-Adapter- fileInfo : " + info);

            String filename = info.getName();

            String userPath = Constants.FILE_DOWNLOAD;
            File downloadFolder = new File(userPath);
            // mkdir creates only the last level of Constants.FILE_DOWNLOAD, and its result is only
            // logged.
            if (!downloadFolder.exists()) {
                if (downloadFolder.mkdir()) {
                    Logger.e(TAG, "mkdir sub's sub folder success, the path : " + userPath);
                }
            }
            // Local download path for this name; whether it exists decides which buttons the row
            // shows below.
            final String localPathUrl = AppUtils.getDownloadFilenameByName(0, info.getName());

            viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    Log.e(TAG, "ivPic: onClick" +  String.valueOf(info));
                    // The path is the device's, so the video plays from the device's HTTP server
                    // on port 8080.
                    String videoUrl = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, info.getPath());
                    // An entry with no path does nothing when tapped.
                    if (!TextUtils.isEmpty(info.getPath())) {
                        Log.e(TAG, "play video url : " + videoUrl);
                        Intent intent = new Intent(context, GenericActivity.class);
                        intent.putExtra("key_fragment_tag", GenericActivity.FRAGMENT_VIDEO_PLAYER);
                        Bundle bundle = new Bundle();
                        // The player receives one URL under "path_list", wrapped in a Bundle under
                        // "key_data".
                        bundle.putString("path_list", videoUrl);
                        intent.putExtra("key_data", bundle);
                        context.startActivity(intent);
                    }
                }
            });
            viewHolder.ivOpareate.setVisibility(View.VISIBLE);
            replaceAVIPath(filename);
            replaceAVIPath(localPathUrl);

            //读取缩略图地址
            String cameraDir = AppUtils.getMediaDirectory(info.getCameraType());
            // The thumbnail path is built the same way as the save path in SaveVideoThumb, so a
            // frame saved there is the file this row loads.
            BaseApplication baseApplication = BaseApplication.getApplication();
            String thumbPath = AppUtils.splicingFilePath(baseApplication.getAppName() , baseApplication.getUUID(), cameraDir, ".thumbnail") + File.separator + AppUtils.getVideoThumbName(info);
            Dbug.w(TAG + " aaa", "-Adapter - getView : " + thumbPath);

            // default_pic shows until the thumbnail file exists; Glide's disk cache is skipped for
            // this path, and each notifyDataSetChanged issues this load again.
            Glide.with(BaseApplication.getApplication()).setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.default_pic))
                    .load(thumbPath)
                    // 禁用磁盘缓存
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(viewHolder.ivPic);
            viewHolder.tvName.setText(info.getName());
            // A local copy means delete and local play are offered; otherwise only download is
            // offered.
            if (new File(localPathUrl).exists()) {
                viewHolder.ivOpareate.setImageResource(R.mipmap.icon_del);
                viewHolder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, " viewHolder.ivOpareate  删除 onClick " + position);
                        // After the delete, the refresh rebinds this row, and with the file gone
                        // it shows the download button instead.
                        delFile(localPathUrl);
                        notifyDataSetChanged();
                    }
                });
                viewHolder.ivPlay.setVisibility(View.VISIBLE);
                viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plays the downloaded copy rather than streaming from the device.
                        FileUtil.browseResources(context, localPathUrl);
                    }
                });
            } else {
                viewHolder.ivOpareate.setImageResource(R.mipmap.icon_download);
                viewHolder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets this adapter so it can refresh rows itself; context must
                        // be a FragmentActivity or the cast throws ClassCastException.
                        DownloadDialog downloadDialog = DownloadDialog.newInstance(info);
                        downloadDialog.setAdapter(SDFileScanAdapter.this);
                        downloadDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DownloadDialog");
                    }
                });
                viewHolder.ivPlay.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Views cached in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView ivPic;
            ImageView ivOpareate;
            TextView tvName;
            ImageView ivPlay;
        }

        /**
         * Deletes only a file that exists; the outcome is only logged.
         */
        private void delFile(String path) {
            File file = new File(path);
            if (file.exists()) {
                boolean ret = file.delete();
                Logger.d(TAG, path + " 删除 " + ret);
            }
        }
    }

    //将缩略图转为Bitmap
    private class SaveVideoThumb extends Thread {
        /**
         * Raw frame bytes from the stream or from FrameCodec; these bytes, not the cropped bitmap,
         * are what gets written to disk.
         */
        private byte[] data;
        /**
         * The handler is held softly; if it has been cleared, the thread skips the grid refreshes
         * but still saves the file.
         */
        private SoftReference<Handler> softReference;

        SaveVideoThumb(byte[] data, Handler handler) {
            this.data = data;
            this.softReference = new SoftReference<>(handler);
        }

        /**
         * Decodes one frame, pairs it with the head of thumbList, caches a cell-sized copy and
         * writes the bytes to the file the grid loads. Whenever the queue is then found empty, it
         * refreshes the grid and closes the frame stream. Null or empty data does nothing.
         */
        @Override
        public void run() {
            super.run();

            Dbug.w(TAG + " aaa", "-SaveVideoThumb- run : ");
            FileInfo fileInfo = null;
            Handler handler = softReference.get();
            if (null != data && data.length > 0) {
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A decode exception still uses up the head of the queue, so later frames stay
                    // matched to their files, and it runs the same empty-queue shutdown before the
                    // thread ends.
                    synchronized (SDcardFileActivity2.this) {
                        if (thumbList != null && thumbList.size() > 0) {
                            fileInfo = thumbList.remove(0);
                        }
                    }
                    if (thumbList != null && thumbList.size() == 0) {
                        Dbug.i(TAG + " aaa", "mVideoThumbnail close - 004");
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sdFileScanAdapter != null) {
                                        sdFileScanAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                            Dbug.w(TAG + " aaa", "Close Video thumbnail failed");
                        }
                    }
                    saveThumbThreads.remove(this);
                    return;
                } catch (Throwable t) {
                    // Errors such as OutOfMemoryError get the same cleanup and are then rethrown,
                    // which ends the thread.
                    synchronized (SDcardFileActivity2.this) {
                        if (thumbList != null && thumbList.size() > 0) {
                            fileInfo = thumbList.remove(0);
                        }
                    }

                    if (thumbList != null && thumbList.size() == 0) {
                        Dbug.i(TAG + " aaa", "mVideoThumbnail close - 004");
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sdFileScanAdapter != null) {
                                        sdFileScanAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                            Dbug.w(TAG + " aaa", "Close Video thumbnail failed");
                        }
                    }
                    saveThumbThreads.remove(this);
                    throw t;
                }
                // Removing the head of thumbList here consumes one pending request per decoded
                // frame, even when the bitmap is null. This keeps the queue length equal to the
                // number of frames still expected. Frames are saved on threads of their own, so
                // the head is taken under the activity's lock.
                synchronized (SDcardFileActivity2.this) {
                    if (thumbList != null && thumbList.size() > 0) {
                        fileInfo = thumbList.remove(0);
                    }
                }
                // Saves only when decoding gave a bitmap, a queue entry was available and the
                // application has a UUID to build the folder path.
                if (bitmap != null && fileInfo != null && !TextUtils.isEmpty(mApplication.getUUID())) {

                    String cameraDir = AppUtils.getMediaDirectory(fileInfo.getCameraType());
                    Dbug.w(TAG + " aaa", "-SaveVideoThumb- cameraDir : " + cameraDir);
                    String path = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(), cameraDir, ".thumbnail") + File.separator + AppUtils.getVideoThumbName(fileInfo);
                    // Crops to the grid cell; e.g. a 1280x720 frame becomes 262x147 with the sizes
                    // from initData. OPTIONS_RECYCLE_INPUT recycles the full-size decode.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, viewWidth, viewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    //缓存Bitmap对象
                    ThumbLoader.getInstance().addBitmap(path, bitmap);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sdFileScanAdapter != null) {
                                    Dbug.w(TAG + " aaa", "-update data changed-");
                                    sdFileScanAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    Dbug.i(TAG + " aaa", "-SaveVideoThumb- savePath : " + path);
                    // Writes the received bytes rather than the cropped bitmap, so the saved file
                    // keeps its full resolution.
                    if (AppUtils.bytesToFile(this.data, path))
                        Dbug.i(TAG + " aaa", "save bitmap ok!");
                    else
                        Dbug.w(TAG + " aaa", "save bitmap failed!");
                }
                // An empty queue means every requested cover has been handled, so the grid is
                // refreshed once more and the stream is closed.
                if (thumbList != null && thumbList.size() == 0) {
                    Dbug.i(TAG + " aaa", "mVideoThumbnail close - 004");
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sdFileScanAdapter != null) {
                                    sdFileScanAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                        Dbug.w(TAG + " aaa", "Close Video thumbnail failed");
                    }
                }
                // Removing itself from saveThumbThreads keeps that set to the threads still
                // running.
                saveThumbThreads.remove(this);
            }
        }
    }

    /**
     * Holds running SaveVideoThumb threads; each removes itself when it finishes. It is a
     * synchronized set, as several threads use it.
     */
    private Set<SaveVideoThumb> saveThumbThreads;

}
