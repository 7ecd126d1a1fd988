/*
 * Replacement of the image-edit library's photo filters, which can't be had here: skin smoothing
 * (an edge-keeping blur) and whitening (a brightening curve), in plain Java. Both change the
 * bitmap in place, so it must be mutable.
 */
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.util.Log;

public class PhotoProcessing {
    private static final String TAG = "PhotoProcessing";
    /** Neighbourhood differences above this (0..255) are edges and are kept. */
    private static final int EDGE = 48;

    /**
     * Smooths the bitmap: each colour moves towards the mean of the like colours around it (a
     * surface blur), by smoothValue / 500 (0..1), so edges stay sharp.
     */
    public static void handleSmooth(Bitmap bitmap, float smoothValue) {
        if (!editable(bitmap))
            return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int radius = Math.max(1, Math.min(w, h) / 240);
        float strength = Math.max(0f, Math.min(1f, smoothValue / 500f));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src[y * w + x];
                int result = p & 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int c = (p >> shift) & 0xFF;
                    int sum = 0;
                    int n = 0;
                    for (int ny = Math.max(0, y - radius); ny <= Math.min(h - 1, y + radius); ny++) {
                        for (int nx = Math.max(0, x - radius); nx <= Math.min(w - 1, x + radius); nx++) {
                            int v = (src[ny * w + nx] >> shift) & 0xFF;
                            if (Math.abs(v - c) <= EDGE) {
                                sum += v;
                                n++;
                            }
                        }
                    }
                    result |= (c + Math.round((sum / (float) n - c) * strength)) << shift;
                }
                out[y * w + x] = result;
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    /** Brightens the mid-tones along a log curve; a higher whiteValue (from 0) brightens more. */
    public static void handleWhiteSkin(Bitmap bitmap, float whiteValue) {
        if (!editable(bitmap))
            return;
        double beta = 2 + Math.max(0f, whiteValue);
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++)
            curve[v] = (int) Math.round(255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (p & 0xFF000000) | curve[(p >> 16) & 0xFF] << 16 | curve[(p >> 8) & 0xFF] << 8 | curve[p & 0xFF];
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static boolean editable(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return false;
        if (!bitmap.isMutable()) {
            Log.w(TAG, "bitmap is immutable, left as it is");
            return false;
        }
        return true;
    }
}
