/*
 * Supplies thumbnails for the file grids: first frames of local videos, kept in a memory cache,
 * and device pictures saved to disk over HTTP. One shared instance owns an LruCache bounded by
 * bytes and a Handler on the main looper. Both load paths hand their results to listeners through
 * that handler. Video frames are cached by path plus target size. Downloads stream through
 * HttpManager into a temporary file that is then renamed into place.
 */
package com.jieli.stream.dv.running2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Pictures for the file grids: first frames of local videos (kept in a memory cache) and pictures
 * downloaded from the device. Listeners are called on the main thread.
 */
public class ThumbLoader {
    private static final String TAG = "ThumbLoader";
    private static ThumbLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cache holds up to an eighth of the heap limit in bytes, e.g. 32 MB when maxMemory is 256
     * MB; the min keeps the value within an int.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Each entry weighs its byte count, so eviction follows memory use, not the number of
            // entries.
            return value.getByteCount();
        }
    };

    public static synchronized ThumbLoader getInstance() {
        if (instance == null) {
            instance = new ThumbLoader();
        }
        return instance;
    }

    public void addBitmap(String key, Bitmap bitmap) {
        // Null keys and null bitmaps are skipped because LruCache rejects null.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    /**
     * The video's first frame scaled to width x height, from the cache or the file; the listener
     * hears only of a frame. Call it off the main thread.
     */
    public void loadLocalVideoThumb(Context context, String videoPath, int width, int height,
                                    final OnLoadVideoThumbListener listener) {
        if (videoPath == null) {
            return;
        }
        // The size is part of the key, so one video at two sizes makes two entries, e.g.
        // /a.mp4_160x90.
        String key = videoPath + "_" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (frame == null) {
                Dbug.w(TAG, "no frame in " + videoPath);
                // When no frame can be read there is no callback at all, so callers must not wait
                // for one.
                return;
            }
            // OPTIONS_RECYCLE_INPUT frees the full frame once the scaled copy exists, so only the
            // copy is cached.
            bitmap = ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            addBitmap(key, bitmap);
        }
        final Bitmap result = bitmap;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Position is always -1 here, because this loader has no grid position.
                    listener.onComplete(result, -1);
                }
            });
        }
    }

    /** Downloads url to savePath; the listener gets the result and savePath. */
    public void downloadWebImage(Context context, String url, final String savePath, final OnDownloadListener listener) {
        HttpManager.downloadFile(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Dbug.e(TAG, "download failed " + e.getMessage());
                deliver(listener, false, savePath);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean ok = false;
                ResponseBody body = response.body();
                // Only a 200 response with a body is saved; any other code reports failure and
                // leaves savePath alone.
                if (response.code() == HttpURLConnection.HTTP_OK && body != null) {
                    ok = save(body.byteStream(), savePath);
                }
                // Closing the response releases the connection; save has already read the stream
                // to its end, or stopped on an error.
                response.close();
                deliver(listener, ok, savePath);
            }
        });
    }

    private static boolean save(InputStream in, String path) {
        File file = new File(path);
        // Data goes to path.tmp first and is renamed at the end, so savePath never holds a
        // half-written file; a failed write deletes the partial file.
        File part = new File(path + ".tmp");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Dbug.e(TAG, "save failed " + e.getMessage());
            part.delete();
            return false;
        }
        // The rename decides the result, so a failed rename reports false even when every byte was
        // written.
        return part.renameTo(file);
    }

    private void deliver(final OnDownloadListener listener, final boolean ok, final String path) {
        if (listener != null) {
            // Results are posted to the main thread because OkHttp calls back on its own threads.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(ok, path);
                }
            });
        }
    }

    public void release() {
        // Drops every cached bitmap; later loads rebuild their frames from the video files.
        cache.evictAll();
    }

    public interface OnLoadVideoThumbListener {
        void onComplete(Bitmap bitmap, int position);
    }

    public interface OnDownloadListener {
        void onResult(boolean isSuccess, String path);
    }
}
