/*
 * Shows the video files on a connected device's card as a grid, fetching the listing through a
 * worker thread and letting the user download, play or delete each one. initData starts the worker
 * thread, gives it mHandler, and posts updateList; updateList sends a login-and-list request. The
 * worker answers on mHandler: a listing goes through addData2List into fileList, which is the very
 * list the adapter renders, and download messages drive the progress dialog. Each row's thumbnail
 * is produced on a single-thread executor, which either decodes a cached file or asks the worker
 * to fetch one. onDestroy stops the worker, the executor, the handler and both receivers in that
 * order.
 */
package com.lanlavia.zxufo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FTPLoginInfo;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.service.DataHandlerService;
import com.lanlavia.zxufo.utils.BufChangeHex;
import com.lanlavia.zxufo.utils.FileUtil;
import com.lanlavia.zxufo.utils.FtpHandlerThread;
import com.lanlavia.zxufo.utils.IConstant;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.Tshow;
import com.lanlavia.zxufo.utils.WifiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SDcardFileActivity extends BaseActivity implements IConstant, ICommon{
    private static final String TAG = SDcardFileActivity.class.getSimpleName();
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.gv_file)
    GridView gvFile;
    private BaseApplication mApplication;
    /**
     * Created in initData and set to null in onDestroy; onResume dereferences it with no null
     * check.
     */
    private FtpHandlerThread mWorkHandlerThread;
    /**
     * Holds the same list object as fileList, so rows change only when that list is edited in
     * place and notifyDataSetChanged is called; assigning a new list to fileList would leave the
     * adapter showing the old one.
     */
    private SDFileScanAdapter sdFileScanAdapter;
    private List<FileInfo> fileList;
    private boolean isFirstUpdate = false;
    /**
     * True only for the first list request after the activity opens; updateList sends it as
     * "list_ftp_operation" and then clears it and the application flag, so later refreshes send
     * false.
     */
    private boolean isOpenList = false;
    private ExecutorService service = null;
    /**
     * Only the most recent thumbnail task is kept here; each getVideoBitmap call overwrites it.
     */
    private Future<String> future = null;

    /**
     * Names whose thumbnails were already requested from the worker, so each name is requested at
     * most once while this activity lives. It is read and written only inside executor tasks, and
     * the executor has a single thread, so no lock is used.
     */
    private List<String> lastNameList = new ArrayList<>();
    private List<String>  picFileList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_file;
    }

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
        //后台线程
        mWorkHandlerThread = new FtpHandlerThread("browse_thread", getApplicationContext(), mApplication);
        // The worker must be started and given mHandler before any request is sent, because every
        // reply comes back through that handler.
        mWorkHandlerThread.start();
        mApplication.setWorkHandlerThread(mWorkHandlerThread);
        mWorkHandlerThread.setUIHandler(mHandler);

        // The command is sent only when the application reports the card as connected; its
        // counterpart is sent in onDestroy.
        if (mApplication.isSdcardState()){//SDcard连接
            CommandHub.getInstance().sendCommand("1", "0031", "1");
        }
        mApplication.setIsFirstReadData(true);
        // Writing the application flag and reading it straight back makes the first request an
        // opening list.
        isOpenList = mApplication.getIsFirstReadData();

        // If the worker's handler is not ready when this runs, loginServer only logs and the
        // request is lost.
        mHandler.postDelayed(updateList, 100);
        registerBroadcast();
        service = Executors.newSingleThreadExecutor();
        // A posted runnable runs only after initData returns on the main thread, so fileList and
        // the adapter exist before any listing can reach addData2List.
        fileList = new ArrayList<>();
        sdFileScanAdapter = new SDFileScanAdapter(mContext,fileList);
        gvFile.setAdapter(sdFileScanAdapter);

        // This receiver is separate from the one set up by registerBroadcast; onDestroy
        // unregisters both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanlavia.update");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    @OnClick(R.id.iv_back)
    void backClickEvent(View view) {
        finish();
    }

    /**
     * The handler is created with the activity on the main thread, so each case below may touch
     * views. Returning false also passes the message on to the handler's own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 259 (delete success) and 267 (video info) are worker message numbers that have no
            // name here; the log lines name them.
            switch (msg.what) {
                case FtpHandlerThread.MSG_UPDATE_UI:
                    if (isFirstUpdate) {
                        isFirstUpdate = false;
                    }
                    // The worker's listing replaces every row shown; it is not merged with the
                    // current rows.
                    List<FileInfo> list = (List<FileInfo>) msg.obj;
                    addData2List(list);
                    Logger.e(TAG, " MSG_UPDATE_UI " + list.toString());
                    break;
                case 259:
                    int type = msg.arg1;
                    String deleteFileName = (String) msg.obj;
                    Logger.e(TAG, " MSG_DELETE_SUCCESS " + type + " deleteFileName " + deleteFileName);
                    break;
                case 267:
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    Logger.e(TAG, " MSG_VIDEO_MESSAGE " + fileInfo.toString());

                    break;
                case FtpHandlerThread.MSG_SHOW_MESSAGES:
                    final String strMes = (String) msg.obj;
                    Logger.e(TAG, " MSG_SHOW_MESSAGES " + strMes);
                    // After the low-phone-space message the worker refuses new tasks until
                    // onResume allows them again.
                    if (strMes != null && strMes.equals(getString(R.string.phone_space_inefficient))) {
                        if (mWorkHandlerThread != null) {
                            mWorkHandlerThread.setRefuseNewTasks(true);
                        }
                    }
                    if (sdFileScanAdapter != null) {
                        sdFileScanAdapter.notifyDataSetChanged();
                    }
                    if (strMes.equals(getString(R.string.download_task_start))) {//下载开始
                        showProcessDialog(false, getString(R.string.download_task_start));

                    } else if (strMes.equals(getString(R.string.download_file_success))) {//下载文件成功 开始转换
                        // The worker stores the downloaded path under "File_Name"; the conversion
                        // service receives it, and the dialog stays open until broadcastReceiver
                        // closes it.
                        String aviPath = msg.getData().getString("File_Name");
                        Intent intent = new Intent(getApplicationContext(), DataHandlerService.class);
                        intent.putExtra("intent_id_task", aviPath);
                        getApplicationContext().startService(intent);
                        showProcessDialog(false, getString(R.string.convert_file_ing));
                    }


                    break;
                case FtpHandlerThread.CURRENT_DOWNLOAD_PROGRESS://下载进度

                    // arg1 is the percentage: for 42 the dialog shows the download_file_ing text
                    // followed by "42%".
                    int downLoadProgress = msg.arg1;
                    Logger.e(TAG, " CURRENT_DOWNLOAD_PROGRESS " + downLoadProgress);
                    showProcessDialog(false, getString(R.string.download_file_ing) + downLoadProgress + "%");
                    break;

            }
            return false;
        }
    });

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG,"接受到广播 ");
            dismissProgressDialog();
            // A "com.lanlavia.update" broadcast is taken as the end of conversion: the dialog is
            // closed and rows are redrawn, so a converted file now shows play and delete.
            sdFileScanAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Runs once from initData after 100 ms and again each time a
     * "com.jieli.stream.player_update_list" broadcast arrives.
     */
    private Runnable updateList = new Runnable() {
        @Override
        public void run() {
            // A null path is passed, so the request carries no folder of its own.
            loginServer(null, isOpenList);
            isFirstUpdate = true;
            if (isOpenList) {
                isOpenList = false;
                mApplication.setIsFirstReadData(false);
            }
        }
    };


    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter("com.jieli.stream.player_update_list");
        filter.addAction("com.jieli.stream.player_update_device_files_ui");
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.jieli.stream.player_update_list":
                    // The refresh is posted rather than called, so it runs after the receiver
                    // returns.
                    mHandler.post(updateList);
                    break;
                case "com.jieli.stream.player_update_device_files_ui":
                    intent.getIntExtra("device_files_ui_type", -1);
                    intent.getIntExtra("device_dialog_state", -1);
                    break;
            }
        }
    };


    /**
     * 登录ftp
     */
    private void loginServer(String path, boolean opertion) {
        if (!checkConnectDeivce()) return;
        // The device host on port 21 with fixed credentials; the object is serializable so that it
        // can travel in the bundle.
        FTPLoginInfo loginInfo = new FTPLoginInfo(Constants.DEVICE_HOST, 21, "FTPX", "<ftp-password>");
        Message msg = Message.obtain();
        // The login info travels in the bundle under "login_info".
        msg.what = FtpHandlerThread.MSG_LOGIN_AND_LIST;
        msg.obj = path;
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_info", loginInfo);
        bundle.putBoolean("list_ftp_operation", opertion);
        msg.setData(bundle);
        if (mWorkHandlerThread == null) {
            Tshow.showShort(mContext, "Login failed");
        } else {
            if (mWorkHandlerThread.getWorkHandler() != null) {
                mWorkHandlerThread.getWorkHandler().sendMessage(msg);
            } else {
                Logger.e(TAG, "mWorkHandlerThread.getWorkHandler() is null");
            }
        }
    }

    /**
     * Returns exactly what WifiHelper.isOutSideWifi reports.
     */
    private boolean checkConnectDeivce() {
        if (!WifiHelper.getInstance(mContext).isOutSideWifi()) {
            return false;
        }
        return true;

    }

    //============================================添加数据adapter============================================
    private void addData2List(List<FileInfo> files) {
        // The list is cleared even when files is empty, so an empty listing empties the grid.
        fileList.clear();
        for (FileInfo fileInfo : files) {
            if(fileInfo.getTitle().contains(".AVI") || fileInfo.getTitle().contains(".avi")){
                String title = replaceMp4Path(fileInfo.getTitle());
                if (!isInDownloadFolder(title)) {
                    Logger.e(TAG, "skip file outside download folder: " + fileInfo.getTitle());
                    continue;
                }
                fileInfo.setTitle(title);
                fileList.add(fileInfo);
            }
        }

        sdFileScanAdapter.notifyDataSetChanged();
    }

    /**
     * Both paths are made canonical, so "." and ".." segments are resolved before the comparison;
     * a name like "../x.mp4" lands in the parent folder and fails the prefix test. A null name or
     * an IOException returns false.
     */
    private boolean isInDownloadFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(Constants.FILE_DOWNLOAD).getCanonicalPath();
            String target = new File(Constants.FILE_DOWNLOAD + fileName).getCanonicalPath();
            // The trailing separator keeps a sibling folder whose name merely starts with the
            // download folder's name from passing.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces everything after the last dot, so "a.b.AVI" becomes "a.b.mp4". It returns null for
     * an empty name or one with no dot, and isInDownloadFolder then rejects that null.
     */
    private String replaceMp4Path(String aviPath) {
        if (!TextUtils.isEmpty(aviPath)) {
            int index = aviPath.lastIndexOf(".");
            if (index != -1) {
                return aviPath.substring(0, index) + ".mp4";
            }
        }
        return null;
    }

    /**
     * Turns a name back into its device form with an upper-case ".AVI", so "clip.mp4" becomes
     * "clip.AVI". It returns null for an empty string or a string with no dot.
     */
    private String replaceAVIPath(String mp4Path) {
        if (!TextUtils.isEmpty(mp4Path)) {

            int index = mp4Path.lastIndexOf(".");
            if (index != -1) {
                return mp4Path.substring(0, index) + ".AVI";
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWorkHandlerThread.setUIHandler(mHandler);//设置主activiy 的 handler
        // This undoes the refusal set after a low-space message or by an earlier stop.
        mWorkHandlerThread.setRefuseNewTasks(false);//重新打开activity，允许继续加入 future
    }




    @Override
    public void onDestroy() {
        isFirstUpdate = false;
        // The receivers go first, so no broadcast can post updateList while the worker is being
        // torn down.
        unregisterReceiver(mReceiver);
        unregisterReceiver(broadcastReceiver);

        if (mWorkHandlerThread != null) {
            // Stops downloads and refuses new tasks before the pool is cancelled, so nothing new
            // starts while it is cancelled; the queue is then emptied before the looper quits.
            mWorkHandlerThread.setIsStopDownLoadThread(true);
            mWorkHandlerThread.setRefuseNewTasks(true);//activity 销毁了，不允许加入 future
            mWorkHandlerThread.tryToCancelThreadPool();//取消所有线程的下载
            mWorkHandlerThread.getWorkHandler().removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWorkHandlerThread.quitSafely();
            } else {
                mWorkHandlerThread.quit();
            }

            mWorkHandlerThread = null;
        }


        // Drops queued thumbnail work and ends the executor's thread, which would otherwise keep
        // this activity referenced.
        service.shutdownNow();
        if (mHandler != null) {
            // This removes a pending updateList (still possible within the 100 ms delay) and any
            // thumbnail set posted from the executor.
            mHandler.removeCallbacksAndMessages(null);
        }


        // Sent unconditionally, whereas the opening command in initData depended on the card
        // state.
        CommandHub.getInstance().sendCommand("1", "0032", "1");
        super.onDestroy();
    }


    /**
     * Runs the lookup on the executor and sets any picture on the main thread, and only when the
     * view's tag still equals name. First it tries the thumbnail file named by getVideoThumb. Then
     * it tries the file named by combineDateStr: when that is absent, or when its metadata or
     * frame is unusable, it asks the worker to download the thumbnail, once per name.
     */
    private void getVideoBitmap(final ImageView imageView, final String name, final String path, final String dateMes) {
        if (imageView == null || name == null || name.isEmpty() || path == null || path.isEmpty()) {
            Logger.d(TAG, "parameter is null.");
            return;
        }

        Logger.d(TAG, "name  " +   name +" path " + path +" date " + dateMes );
        // The two-argument submit makes the Future's result the name itself.
        future = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String videoThumbPath = Constants.FILE_THUMB;

                    String correctPath = videoThumbPath + BufChangeHex.getVideoThumb(name, videoThumbPath);
                    Logger.d(TAG, "service correctPath " + correctPath + " videoThumbPath " + videoThumbPath + " name " + name);
                    File thumbFile = new File(correctPath);

                    if (thumbFile.exists() && thumbFile.isFile()) {//视频预览缩略图
                        final File newThumbFile = thumbFile;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                // Decodes at one tenth of each side, so a 1280x720 file becomes
                                // about 128x72 pixels.
                                options.inSampleSize = 10;
                                Bitmap bitmap = BitmapFactory.decodeFile(newThumbFile.getAbsolutePath(), options);
                                // A row reused for another file meanwhile keeps that file's picture.
                                if (name.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                        return;
                    }


                    // This second candidate's name combines the file name with its date text, so
                    // it differs from the getVideoThumb name above.
                    String integratedData = BufChangeHex.combineDateStr(name, dateMes);
                    correctPath = Constants.FILE_THUMB + integratedData;
                    thumbFile = new File(correctPath);
                    if (!thumbFile.exists()) {
                        if (!lastNameList.contains(name)) {
                            Logger.e(TAG, " filename ===> " + name);
                            mWorkHandlerThread.tryToDownloadThumbnail(name, path, dateMes);
                            lastNameList.add(name);
                        }
                    } else {//预览图存在
                        MediaMetadataRetriever media;
                        try {// 创建MediaMetadataRetriever对象
                            media = new MediaMetadataRetriever();
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception --> " + e.getMessage());
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // A failure here is only logged; the reads below run in their own try,
                            // and its finally still releases the retriever.
                            media.setDataSource(correctPath);
                        } catch (Exception e2) {
                            Logger.e(TAG, "MediaMetadataRetriever err : " + e2.getMessage());
                            e2.printStackTrace();
                        }
                        try {
                            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获取时间长度
                            String videoWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//获取宽
                            String videoHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//获取高


                            Logger.e(TAG, " the video name =" + name + " duration = " + duration + " videoWidth = " + videoWidth + "  videoHeight = " + videoHeight);
                            // All three values must be present before a frame is extracted; if any
                            // is missing, the file is treated like a missing thumbnail and a
                            // download is requested.
                            if ((duration != null) && (videoWidth != null) && (videoHeight != null)) {
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(correctPath, MediaStore.Video.Thumbnails.MINI_KIND);
                                // Crops and scales the frame to 120x70; ThumbnailUtils returns
                                // null when the source bitmap is null, which leads to the request
                                // below.
                                final Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 70);
                                if (newBitmap == null) {
                                    Logger.d(TAG, "the bitmap is null");
                                    //如果Bitmap为空，就请求设备重新生成文件预览图，重新下载预览图
                                    if (!lastNameList.contains(name)) {
                                        Logger.e(TAG, " filename ===> " + name);
                                        mWorkHandlerThread.tryToDownloadThumbnail(name, path, dateMes);
                                        lastNameList.add(name);

                                    }
                                    return;
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (name.equals(imageView.getTag())) {
                                            imageView.setImageBitmap(newBitmap);
                                        }
                                    }
                                });
                            } else {
                                if (!lastNameList.contains(name)) {
                                    Logger.e(TAG, " filename ===> " + name);
                                    mWorkHandlerThread.tryToDownloadThumbnail(name, path, dateMes);
                                    lastNameList.add(name);
                                }
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception --> " + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // The retriever is released whether the extraction succeeds, returns
                            // early or throws.
                            media.release();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "err =" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, name);


    }

    /**
     * Renders the rows from the activity's shared fileList. Each bind checks the disk again, so a
     * row's buttons follow whether the local .mp4 exists at the time of the last
     * notifyDataSetChanged.
     */
    class SDFileScanAdapter extends BaseAdapter{

        private Context context;
        List<FileInfo> fileList = null;

        public SDFileScanAdapter(Context context, List<FileInfo> fileList) {
            this.context = context;
            this.fileList = fileList;
        }


        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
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

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and their child views cached in a ViewHolder, then reused
                // for other positions.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_file_scan, null);
                holder = new ViewHolder();
                holder.ivPic = convertView.findViewById(R.id.iv_img);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.ivPlay = convertView.findViewById(R.id.iv_play);
                holder.ivOpareate = convertView.findViewById(R.id.iv_opareate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FileInfo fileInfo = fileList.get(i);
            final String filename = fileInfo.getTitle();
            String sdPath = Constants.FILE_DOWNLOAD;
            final String localPath;
            File sdSub = new File(sdPath);
            if (!sdSub.exists()) {
                // mkdir creates only the last folder level; a failure is not logged.
                if (sdSub.mkdir()) {
                    Logger.e(TAG, "mkdir sub's sub folder success, the path : " + sdPath);
                }
            }
            // Titles here are already the .mp4 names from addData2List, so localPath is the
            // converted file's local location.
            localPath = sdPath + filename;
            holder.ivOpareate.setVisibility(View.VISIBLE);
            String aviPath = replaceAVIPath(filename);
            String newAviPath = replaceAVIPath(localPath);
            // The thumbnail lookup uses the device .AVI names, while the row shows the local .mp4
            // name. The picture is marked with the name it now shows, so a late thumbnail of the
            // row's previous file is not set on it.
            holder.ivPic.setTag(aviPath);
            // The local .AVI path is passed as the thumbnail's download target.
            getVideoBitmap(holder.ivPic, aviPath, newAviPath, fileInfo.getDateMes());
            holder.tvName.setText(fileInfo.getTitle());
            File localFile = new File(localPath);
            // A local .mp4 means the file was downloaded and converted: the row offers delete and
            // play. Otherwise it offers only download.
            if (localFile.exists()) {

                holder.ivOpareate.setImageResource(R.mipmap.icon_del);
                holder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG, " viewHolder.ivOpareate  删除 onClick " + i);

                        delFile(localPath);
                        // Rebinding finds no local file, so this row switches to its download
                        // button.
                        notifyDataSetChanged();
                    }
                });

                holder.ivPlay.setVisibility(View.VISIBLE);
                holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtil.browseResources(mContext,localPath);
                    }
                });
            } else {
                holder.ivOpareate.setImageResource(R.mipmap.icon_download);
                holder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG, " viewHolder.ivOpareate 下载 onClick " + filename + " -- " + localPath);
                        String aviPath = replaceAVIPath(filename);
                        String newAviPath = replaceAVIPath(localPath);
                        // Removes any leftover local .AVI, then asks the worker to fetch the
                        // device .AVI into the download folder; the row turns to play/delete only
                        // once the .mp4 exists.
                        delFile(newAviPath);
                        Logger.d(TAG, " viewHolder.ivOpareate 下载 onClick " + aviPath + " --newAviPath  " + newAviPath);
                        mWorkHandlerThread.tryToDownloadFile(aviPath, newAviPath);
                    }
                });

                holder.ivPlay.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView ivPic;
            TextView tvName;
            /**
             * 播放/删除/下载
             */
            ImageView ivPlay,ivOpareate;
        }

        /**
         * Missing files are ignored, and the result of the delete is only logged.
         */
        private void delFile(String path) {
            File file = new File(path);
            if (file.exists()) {
                boolean delete = file.delete();
                Logger.d(TAG, path + " 删除 " + delete);
            }
        }
    }

}
