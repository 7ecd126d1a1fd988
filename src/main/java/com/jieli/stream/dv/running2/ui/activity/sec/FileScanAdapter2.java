/*
 * Feeds a list of local picture and video files to a list view, one row per FileInfo with a
 * thumbnail, title, play icon and share and delete buttons. getView reuses rows through
 * ViewHolder, and it decodes picture thumbnails in place at reduced size. For video rows it starts
 * a LoadVideoThumbTask, which passes the path and the cell size from the constructor to
 * ThumbLoader. The bitmap is shown only if the image view's tag still equals that path. Delete and
 * share taps call the OnItemListener given to setOnItemListener, passing the row position.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ThumbLoader;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.utils.AppUtil;
import com.lanlavia.zxufo.utils.FileUtil;
import com.lanlavia.zxufo.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * description: 图片、视频列表适配器
 */
public class FileScanAdapter2 extends BaseAdapter {
    /**
     * The caller's list object itself is kept, not a copy, so the caller's changes show after
     * notifyDataSetChanged; null counts as empty in getCount.
     */
    private List<FileInfo> fileList;
    private Context context;
    private final static String TAG = "FileScanAdapter2";

    public FileScanAdapter2(Context context, List<FileInfo> list) {
        this.context = context;
        this.fileList = list;

        // Four cells with five 2dp gaps across the screen, at 16:9. For example, on a 1080px
        // screen where 2dp is 6px, the width is (1080 - 30) / 4 = 262px. The height is 262 * 9 /
        // 16 = 147px after integer division.
        viewWidth = (AppUtils.getScreenWidth(context) - (AppUtils.dp2px(context, 2) * 5)) / 4;
        viewHeight = (viewWidth * 9) / 16;
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever items are removed or inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder kept as its tag
        // saves repeated findViewById lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_scan, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = convertView.findViewById(R.id.iv_img);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.ivPlay = convertView.findViewById(R.id.iv_play);
            viewHolder.ivOpareate = convertView.findViewById(R.id.iv_opareate);
            viewHolder.ivShare = convertView.findViewById(R.id.iv_share);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final FileInfo fileInfo = fileList.get(position);
        Logger.d(TAG, " -->fileInfo " + fileInfo);

        // A recycled row may come from either branch, so the shared delete icon and visibility are
        // reset for every position, and the picture is tagged with this row's file so a late
        // video thumbnail of the row's previous file does not land on it.
        viewHolder.ivOpareate.setImageResource(R.mipmap.icon_del);
        viewHolder.ivOpareate.setVisibility(View.VISIBLE);
        viewHolder.ivPic.setTag(fileInfo.getPath());

        if (fileInfo.getIsAVI()) {/**  video */
            /**  获取视频第一个画面*/
            // The previous file's picture is cleared until this file's thumbnail comes.
            viewHolder.ivPic.setImageResource(R.mipmap.default_pic);
            // The task only hands the path to ThumbLoader: doInBackground returns null and
            // onPostExecute is empty, so the image arrives through ThumbLoader's callback.
            new LoadVideoThumbTask(viewHolder.ivPic, fileInfo.getPath()).executeOnExecutor(Executors.newCachedThreadPool());

            viewHolder.ivPlay.setVisibility(View.VISIBLE);
            // Listeners are replaced on every bind, so a recycled row reports its current
            // position. notifyDataSetChanged runs after del even with no listener set, which
            // redraws any removal the listener made.
            viewHolder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.del(position);
                    }
                    Logger.d(TAG, "  删除 onClick " + position);
                    notifyDataSetChanged();
                }
            });
           /** 添加点击播放*/
            viewHolder.ivPlay.setVisibility(View.VISIBLE);
            // Play opens the file itself through FileUtil with this row's path.
            viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtil.browseResources(context, fileInfo.getPath());
                }
            });
            viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.share(position);
                    }
                }
            });
        } else {/**   image 文件 */

            /**获取指定路径的图片*/
            viewHolder.ivPic.setImageBitmap(getSmallPicture(fileInfo.getPath()));
            // Hiding the play icon undoes the visibility a recycled video row may have left set.
            viewHolder.ivPlay.setVisibility(View.GONE);
            viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.share(position);
                    }
                }
            });
            viewHolder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.del(position);
                    }
                    Logger.d(TAG, " viewHolder.ivOpareate  删除 onClick " + position);
                    notifyDataSetChanged();
                }
            });
        }
        viewHolder.tvName.setText(fileInfo.getTitle());

        return convertView;

    }


    /**
     * Holds one row's child views; it is stored as the row's tag and recovered when the row is
     * reused.
     */
    private static class ViewHolder {
        ImageView ivPic, ivPlay, ivOpareate, ivShare;
        TextView tvName;
    }

    /**
     * Cuts the path at its first dot and adds .jpg, so /sd/v1.avi gives /sd/v1.jpg; a dot in a
     * directory name cuts the path there instead. If AppUtil.getRecordVideoThumb returns true for
     * that name, it decodes /sd/v1_th.jpg at reduced size.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView artImage;
        private FileInfo fileInfo;

        public LoadImageTask(ImageView artImage, FileInfo fileInfo) {
            this.artImage = artImage;
            this.fileInfo = fileInfo;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String path = fileInfo.getPath();
            String[] parts = path.split("[.]");
            String picPath = parts[0] + ".jpg";
            Logger.d(TAG, " path " + path + " picPath " + picPath);
            if (AppUtil.getRecordVideoThumb(fileInfo, picPath)) {
                return getSmallPicture(parts[0] + "_th.jpg");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result, from a false return or a failed decode, falls back to default_pic.
            if (result != null) {
                artImage.setImageBitmap(result);
            } else {
                artImage.setImageResource(R.mipmap.default_pic);
            }
        }
    }

    /**
     * Takes the frame near the one-second mark off the UI thread, and shows it or default_pic when
     * no frame comes back.
     */
    private class LoadVideoFrameTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView artImage;
        private String path;

        public LoadVideoFrameTask(ImageView artImage, String path) {
            this.artImage = artImage;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Logger.d(TAG, " doInBackground ... " + path);
            return getVideoThumbnail(path);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                artImage.setImageBitmap(result);
            } else {
                artImage.setImageResource(R.mipmap.default_pic);
            }
        }
    }

    private class LoadVideoThumbTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView artImage;
        private String path;

        public LoadVideoThumbTask(ImageView artImage, String path) {
            this.artImage = artImage;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Logger.d(TAG, " doInBackground ... " + path);
            /** 获取指定路径的视频第一帧画面*/
            getVideoThumb(context, artImage, path);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

        }
    }

    /**
     * Thumbnail cell size in pixels, fixed once in the constructor and passed to ThumbLoader for
     * every video row.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * 获取指定路径视频第一帧图像
     */
    private void getVideoThumb(Context context, ImageView ivCover, String path) {
        ThumbLoader.getInstance().loadLocalVideoThumb(context, path, viewWidth, viewHeight, new ThumbLoader.OnLoadVideoThumbListener() {
            @Override
            public void onComplete(Bitmap bitmap, int position) {
                // The Object tag is compared with String.equals; a mismatch means the row was
                // rebound to another file meanwhile, so the late bitmap is dropped.
                if (path.equals(ivCover.getTag())) {
                    ivCover.setImageBitmap(bitmap);
                }
            }
        });
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        Logger.d(TAG, " videoPath " + videoPath);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so 1000000 is one second; it returns a sync frame
            // near that time, or null if none is found. A bad path makes setDataSource throw, and
            // release still runs in finally.
            return media.getFrameAtTime(1000000);//获取第1秒frame
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes a platform thumbnail of the given kind, then scales and center-crops it to width by
     * height; OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的截图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 用于图像的压缩。
     */
    private Bitmap getSmallPicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The decoder rounds 10 down to a power of two, 8, so a 4000x3000 photo decodes to
        // 500x375. Setting inJustDecodeBounds to false makes it return pixels rather than only
        // sizes.
        options.inSampleSize = 10;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Row callbacks keyed by adapter position; del and share fire from the row's delete and share
     * buttons.
     */
    public interface OnItemListener {
        void play(int position);

        void del(int position);

        void share(int position);
    }


    /**
     * May stay null; every click handler checks it before calling.
     */
    private OnItemListener onItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }
}
