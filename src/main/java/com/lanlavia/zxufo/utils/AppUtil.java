package com.lanlavia.zxufo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lanlavia.zxufo.bean.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App-level file helpers.
 */
public class AppUtil {

    /**
     * Makes sure the thumbnail "<base>_th.jpg" of a recorded video exists, picPath being
     * "<base>.jpg": taken from that picture when it exists, else from a frame of the video. True
     * when the thumbnail exists afterwards.
     */
    public static boolean getRecordVideoThumb(FileInfo info, String picPath) {
        // /x/a.jpg gives /x/a_th.jpg. picPath must contain a dot, or substring gets -1 and throws.
        File thumb = new File(picPath.substring(0, picPath.lastIndexOf('.')) + "_th.jpg");
        // An existing thumbnail is kept as it is.
        if (thumb.isFile()) {
            return true;
        }
        // The picture decoded at full size, else a MINI_KIND frame of the video at info's path.
        Bitmap bitmap = new File(picPath).isFile() ? BitmapFactory.decodeFile(picPath)
                : ThumbnailUtils.createVideoThumbnail(info.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // Quality 80; false when compressing fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Logger.e("AppUtil", "thumbnail " + e.getMessage());
            return false;
        }
    }
}
