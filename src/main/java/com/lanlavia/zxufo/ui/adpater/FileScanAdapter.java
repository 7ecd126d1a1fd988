/*
 * Binds a list of FileInfo records to rows that show a picture, a title, and delete and share
 * buttons, plus a play button for rows flagged by getIsAVI. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, and it rebinds every part of the row because a recycled row
 * still carries the previous file's picture, visibility and listeners. Still pictures are decoded
 * on the main thread at reduced size. Video frames are fetched in an AsyncTask and applied only if
 * the picture's tag still names the same path. Delete and share taps go to the registered
 * OnItemListener with the row's bound position, and play taps go to FileUtil.
 */
package com.lanlavia.zxufo.ui.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.utils.AppUtil;
import com.lanlavia.zxufo.utils.FileUtil;
import com.lanlavia.zxufo.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

public class FileScanAdapter extends BaseAdapter {

    private static final String TAG = FileScanAdapter.class.getSimpleName();

    private Context context;

    private List<FileInfo> fileList;

    private int viewWidth;
    private int viewHeight;

    public FileScanAdapter(Context context, List<FileInfo> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int i) {
        return fileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;

        // A null view means there is nothing to recycle, so the row is inflated and its child
        // views are cached in a ViewHolder stored as the view's tag; otherwise the cached holder
        // is reused.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_file_scan, null);

            viewHolder = new ViewHolder();

            viewHolder.ivPic = view.findViewById(R.id.iv_img);
            viewHolder.tvName = view.findViewById(R.id.tv_name);
            viewHolder.ivPlay = view.findViewById(R.id.iv_play);
            viewHolder.ivOpareate = view.findViewById(R.id.iv_opareate);
            viewHolder.ivShare = view.findViewById(R.id.iv_share);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        final FileInfo fileInfo = fileList.get(position);
        // Marks the picture with the file it now shows, so a thumbnail task begun for the row's
        // previous file leaves it alone.
        viewHolder.ivPic.setTag(fileInfo.getPath());
        // This is reset on every bind because the holder may come from a row that was bound to
        // another file.
        viewHolder.ivOpareate.setImageResource(R.mipmap.icon_del);
        viewHolder.ivOpareate.setVisibility(View.VISIBLE);

        if (fileInfo.getIsAVI()) {

            String path = fileInfo.getPath();

            // Paths ending in lowercase .avi get the default picture without a frame lookup. Any
            // other video path, including one ending in .AVI, starts a background frame fetch on a
            // newly created cached thread pool.
            if (!TextUtils.isEmpty(path) && path.endsWith(".avi")) {
                viewHolder.ivPic.setImageResource(R.mipmap.default_pic);
            } else {

                new LoadVideoFrameTask(viewHolder.ivPic, path).executeOnExecutor(Executors.newCachedThreadPool());

            }

            viewHolder.ivPlay.setVisibility(View.VISIBLE);
            viewHolder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position captured when this row was bound. The
                    // adapter then redraws, so every visible row rebinds against the list's
                    // current contents.
                    if (null != onItemListener) {
                        onItemListener.del(position);
                    }
                    Logger.d(TAG, "  删除 onClick " + position);
                    FileScanAdapter.this.notifyDataSetChanged();
                }
            });
            viewHolder.ivPlay.setVisibility(View.VISIBLE);
            viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play opens the file through FileUtil rather than through the listener's play
                    // callback.
                    FileUtil.browseResources(context, fileInfo.getPath());

                }
            });

            viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemListener) {
                        onItemListener.share(position);
                    }
                }
            });


        } else {
            // This decodes synchronously on the main thread; a null result for a missing file
            // leaves the picture empty.
            viewHolder.ivPic.setImageBitmap(getSmallPicture(fileInfo.getPath()));

            // Hidden here so that a recycled video row does not keep its play button.
            viewHolder.ivPlay.setVisibility(View.GONE);
            viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemListener) {
                        onItemListener.share(position);
                    }
                }
            });
            viewHolder.ivOpareate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemListener) {
                        onItemListener.del(position);
                    }
                    Logger.d(TAG, " viewHolder.ivOpareate  删除 onClick " + position);
                    FileScanAdapter.this.notifyDataSetChanged();
                }
            });
        }

        viewHolder.tvName.setText(fileInfo.getTitle());

        return view;
    }


    /**
     * Holds the row's child views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        ImageView ivPic;
        TextView tvName;
        ImageView ivPlay;
        ImageView ivShare;
        ImageView ivOpareate;
    }

    private OnItemListener onItemListener;

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null turns off the
     * delete and share callbacks.
     */
    public void setOnItemListener(OnItemListener listener) {
        this.onItemListener = listener;
    }

    public interface OnItemListener {
        void play(int position);

        void del(int position);

        void share(int position);
    }

    /**
     * Opens the file with MediaMetadataRetriever and takes the frame nearest one second in, since
     * the time is in microseconds. It returns null when the source can't be set or gives no frame,
     * and the finally block releases the retriever in every case.
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        Logger.d(TAG, " videoPath " + videoPath);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime(1000000);
        } catch (RuntimeException e) {
            // A deleted, moved or unreadable file gives no frame, so the default picture is shown.
            Logger.e(TAG, "getVideoThumbnail err : " + e.getMessage());
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                Logger.e(TAG, "release err : " + e.getMessage());
            }
        }
        return bitmap;
    }

    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        //通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
        //如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // OPTIONS_RECYCLE_INPUT lets the intermediate full thumbnail be recycled once the scaled
        // copy is made.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView artImage;
        private FileInfo fileInfo;

        public LoadImageTask(ImageView view, FileInfo fileInfo) {
            this.artImage = view;
            this.fileInfo = fileInfo;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // The video path is cut at its first dot. For example, /sd/v/a.mp4 gives picPath
            // /sd/v/a.jpg and thumbnail /sd/v/a_th.jpg, but a dot earlier in the path, as in
            // /sd/x.y/a.mp4, cuts there and gives /sd/x.jpg.
            String path = fileInfo.getPath();
            String[] split = path.split("[.]");
            String picPath = split[0] + ".jpg";
            Logger.d(TAG, " path " + path + " picPath " + picPath);

            // The _th.jpg thumbnail is loaded only when AppUtil returns true for this file;
            // otherwise the task returns null and the default picture is shown.
            boolean recordVideoThumb = AppUtil.getRecordVideoThumb(fileInfo, picPath);
            if (recordVideoThumb) {
                String picPathThumb = split[0] + "_th.jpg";
                return getSmallPicture(picPathThumb);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                artImage.setImageBitmap(bitmap);
            } else {
                artImage.setImageResource(R.mipmap.default_pic);
            }

        }
    }

    /**
     * Fetches a video frame off the main thread and sets it on the row's picture in onPostExecute,
     * which runs on the main thread.
     */
    private class LoadVideoFrameTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView artImage;
        private String path;

        public LoadVideoFrameTask(ImageView view, String path) {
            this.artImage = view;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return getVideoThumbnail(path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The row now shows another file, whose own bind or task sets its picture.
            if (!TextUtils.equals(path, (String) artImage.getTag())) {
                return;
            }
            if (bitmap != null) {
                artImage.setImageBitmap(bitmap);
            } else {
                artImage.setImageResource(R.mipmap.default_pic);

            }
        }
    }

    /**
     * 获取指定文件的缩略图
     */
    private Bitmap getSmallPicture(String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // A sample size above one makes the decoder skip pixels, so the bitmap is a fraction of
        // the file's width and height and uses far less memory than a full decode.
        options.inSampleSize = 10;//缩小的比例
        // decodeFile returns null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(picPath, options);
    }

}
