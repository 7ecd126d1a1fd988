/*
 * Lists picture or video files found on local storage in a grid, chosen by an int extra read in
 * initVariables, which must run before initViews and initData read type. initData hands runable to
 * a cached thread pool, where getFileInfo scans through FileUtil.getLocalFileInfo and filters via
 * getFileType and getAviRepeat into scannedList. The runnable then posts MSG_UPDATE after 100 ms,
 * and mHandler, on the main thread, adopts that list, builds a new FileScanAdapter and wires item
 * click, share and delete. A receiver registered in initData reruns the same scan on each update
 * broadcast and is unregistered in onDestroy.
 */
package com.lanlavia.zxufo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.ui.adpater.FileScanAdapter;
import com.lanlavia.zxufo.utils.FileUtil;
import com.lanlavia.zxufo.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.image.ViewPagerActivity;

public class ScanFileActivity extends BaseActivity {
    private static final String TAG = ScanFileActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.gv_file)
    GridView gvFile;

    /**
     * Replaced by a new instance on every MSG_UPDATE rather than refreshed in place.
     */
    private FileScanAdapter fileScanAdapter;

    /**
     * One of the Constants.BundleKey file types; it selects the scan in getFileInfo, the title in
     * initViews and the tap behaviour in onItemClickListener.
     */
    private int type;

    /**
     * The list the grid shows; share, del and item clicks index into it with adapter positions, so
     * it has to stay the list the adapter was built from.
     */
    private List<FileInfo> fileList;

    /**
     * The scan thread's result; fileList takes it on the main thread, so the grid, its listeners
     * and fileList always share one list.
     */
    private List<FileInfo> scannedList;

    public Uri getShareFileUri(String path) {
        return gdut.bsx.share2.FileUtil.getFileUri(this, "*/*", new File(path));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_file;
    }

    @OnClick(R.id.iv_back)
    void backClickEvent(View view) {
        finish();
    }

    @Override
    protected void initVariables() {
        // With no extra in the intent, the activity falls back to picture mode.
        type = getIntent().getIntExtra(Constants.BundleKey.FILE_TYPE_BUNDLE, Constants.BundleKey.FILE_TYPE_PICTURE);
        Logger.e(TAG, "type " + type);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Any type other than picture or video gets the "SDCard" title.
        if (type == Constants.BundleKey.FILE_TYPE_PICTURE) {
            tvTitle.setText("Pictures");
        } else if (type == Constants.BundleKey.FILE_TYPE_VEDIO) {
            tvTitle.setText("Videos");
        } else {
            tvTitle.setText("SDCard");
        }
    }

    @Override
    protected void initData() {
        // The scan reads storage off the main thread; its result reaches the views only through
        // mHandler.
        Executors.newCachedThreadPool().execute(runable);
        Logger.e(TAG, " initData-- ");

        IntentFilter intentFilter = new IntentFilter();
        // Any "com.lanlavia.update" broadcast triggers a full rescan and a fresh adapter, replacing
        // the shown list.
        intentFilter.addAction("com.lanlavia.update");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Only types 0 and 1 assign scannedList; for other types it stays null and no update message
     * is sent.
     */
    private void getFileInfo(int type) {

        switch (type) {
            case Constants.BundleKey.FILE_TYPE_VEDIO:
                List<FileInfo> videoInfo = FileUtil.getLocalFileInfo(Constants.FILE_VEDIO, true);
                scannedList = getFileType(videoInfo, true);
                break;

            case Constants.BundleKey.FILE_TYPE_PICTURE:
                List<FileInfo> pictureInfo = FileUtil.getLocalFileInfo(Constants.FILE_PICTURE, true);
                scannedList = getFileType(pictureInfo, false);
                break;

            default:
                break;

        }
    }

    /**
     * 文件列表解析
     *
     * @param isVideo
     * @return 返回文件列表
     */
    private List<FileInfo> getFileType(List<FileInfo> list, boolean isVideo) {

        // Builds a filtered copy; the input list is only read.
        Logger.d(TAG, " getFileType " + list);
        List<FileInfo> resultList = new ArrayList<>();
        List<String> aviRepeatList = getAviRepeat(list);

        // Video mode keeps an entry only if getIsAVI is true and its full path is not among
        // getAviRepeat's names; picture mode keeps non-AVI entries whose path does not end in
        // "_th.jpg", so "/d/a.jpg" stays while "/d/a_th.jpg" is dropped. An empty input gives an
        // empty result.
        for (FileInfo fileInfo : list) {
            if (isVideo) {
                if (fileInfo.getIsAVI() && !aviRepeatList.contains(fileInfo.getPath())) {
                    resultList.add(fileInfo);
                }
            } else {
                if (!fileInfo.getIsAVI() && !fileInfo.getPath().endsWith("_th.jpg")) {
                    resultList.add(fileInfo);
                }
            }
        }

        return resultList;
    }

    /**
     * 遍历列表 寻找avi文件 找到重复的MP4文件名 用于过滤
     *
     * @return List 返回avi格式有重复名字的MP4文件集合 用于过滤
     */
    private List<String> getAviRepeat(List<FileInfo> list) {

        // A name can appear twice if two .avi paths give the same getFirName result; the
        // contains() check in getFileType is unaffected by that.
        List<String> repeatList = new ArrayList<>();

        for (FileInfo fileInfo : list) {
            String path = fileInfo.getPath();
            // The suffix test is case-sensitive, so a path ending in ".AVI" adds no name.
            if (path.endsWith(".avi")) {
                String nameSub = FileUtil.getFirName(path);

                // A null from getFirName is skipped, so that .avi file adds no filter entry.
                if (nameSub != null) {
                    String mp4 = nameSub + ".mp4";
                    Logger.d(TAG, " 添加的MP4 " + mp4);
                    repeatList.add(mp4);
                }
            }
        }

        return repeatList;
    }

    /**
     * Created with the no-argument constructor while the activity object is built, so it handles
     * messages on the main thread's Looper.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    Logger.d(TAG, "获取文件列表 " + type);
                    fileList = scannedList;
                    // A fresh adapter over the newly adopted list replaces whatever the grid
                    // showed before.
                    fileScanAdapter = new FileScanAdapter(mContext, fileList);

                    // The binding's unbind sets gvFile to null; this check skips the wiring in
                    // that case.
                    if (fileScanAdapter != null && gvFile != null) {
                        // 设置Adapter
                        gvFile.setAdapter(fileScanAdapter);
                        gvFile.setOnItemClickListener(onItemClickListener);

                        fileScanAdapter.setOnItemListener(new FileScanAdapter.OnItemListener() {

                            @Override
                            public void share(int pos) {
                                Logger.d(TAG, " share " + pos);
                                // pos is an adapter position, and it matches fileList because the
                                // adapter was built from that same list.
                                String path = fileList.get(pos).getPath();
                                FileUtil.shareFile(mContext, new File(path));
                            }

                            @Override
                            public void play(int pos) {

                            }

                            @Override
                            public void del(int pos) {
                                String path = fileList.get(pos).getPath();
                                Logger.d(TAG, " del " + path);
                                File file = new File(path);
                                if (file.exists()) {
                                    // A file that delete() could not remove keeps its entry; one
                                    // already gone is dropped.
                                    if (!file.delete()) {
                                        return;
                                    }
                                }
                                fileList.remove(pos);
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * The what code that the scan runnable posts and that mHandler's switch matches.
     */
    private static final int MSG_UPDATE = 1;
    private Thread td = new Thread(new Runnable() {
        @Override
        public void run() {
            getFileInfo(type);
            if (scannedList != null) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
            }
        }
    });

    /**
     * Runs on a pool thread both at start and on each broadcast; it reads type, which
     * initVariables sets before initData starts it.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            getFileInfo(type);
            if (scannedList != null) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in initData.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "接受到广播 " + type);
            // Reruns the whole scan on a pool thread; its result replaces the grid's list through
            // MSG_UPDATE.
            Executors.newCachedThreadPool().execute(runable);
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Picture taps open ViewPagerActivity with every path in fileList and the tapped
            // index, so the viewer can page from that image: tapping position 2 of five pictures
            // passes image_index 2 and a five-path list. Video taps only log, and other types do
            // nothing.
            if (type == Constants.BundleKey.FILE_TYPE_PICTURE) {
                // 点击图片文件
                Logger.d(TAG, " Constants.BundleKey.FILE_TYPE_PICTURE ");
                Intent intent = new Intent(mContext, ViewPagerActivity.class);
                intent.putExtra("image_index", position);
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    arrayList.add(fileList.get(i).getPath());
                }
                intent.putStringArrayListExtra("image_urls", arrayList);
                mContext.startActivity(intent);

            } else if (type == Constants.BundleKey.FILE_TYPE_VEDIO) {

                Logger.d(TAG, " Constants.BundleKey.FILE_TYPE_VEDIO ");
            }
        }
    };
}
