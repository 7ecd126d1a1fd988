package com.lanlavia.zxufo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rescaling and saving of photos.
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /** Rescales the JPEG at the path to 1280x720, in place. */
    public static void convert720HDPic(String jpegPath) {
        rescale(jpegPath, 1280, 720);
    }

    /** Rescales the JPEG at the path to 1920x1080, in place. */
    public static void convertHDPic(String jpegPath) {
        rescale(jpegPath, 1920, 1080);
    }

    /** Writes the bitmap as a JPEG; false if there is none or writing fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null)
            return false;
        // Any existing file at the path is overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e(TAG, "saveBitmap " + path + ": " + e);
            return false;
        }
    }

    private static void rescale(String jpegPath, int width, int height) {
        Bitmap src = BitmapFactory.decodeFile(jpegPath);
        if (src == null) {
            Logger.e(TAG, "cannot decode " + jpegPath);
            return;
        }
        // Already at the target size: the file is left untouched, with no re-encoding loss.
        if (src.getWidth() == width && src.getHeight() == height)
            return;
        // Stretched to the exact size; aspect ratio is not kept, so a 4000x3000 photo is squeezed
        // to 16:9.
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        // Rewrites the original file at quality 90.
        saveBitmap(scaled, jpegPath);
    }
}
