package com.xinlan.imageeditlibrary.editimage.fliter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The beauty filters the flight screen runs on each photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoProcessingTest {

    /** Grey skin with fine noise on the left half, a dark area on the right: one hard edge. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) {
                int v = x < 32 ? 120 + ((x + y) % 2) * 20 : 10;
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        return bitmap;
    }

    private static int red(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }

    @Test
    public void smoothingEvensOutNoiseButKeepsEdges() {
        Bitmap bitmap = photo();
        PhotoProcessing.handleSmooth(bitmap, 450f);
        int spread = Math.abs(red(bitmap, 10, 10) - red(bitmap, 11, 10));
        assertTrue("noise left " + spread, spread < 20 / 2);
        assertTrue(red(bitmap, 31, 10) > 100);
        assertEquals(10, red(bitmap, 32, 10));
    }

    @Test
    public void whiteningBrightensMidTonesAndKeepsBlackAndWhite() {
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 0, Color.rgb(128, 128, 128));
        bitmap.setPixel(2, 0, Color.WHITE);
        PhotoProcessing.handleWhiteSkin(bitmap, 0f);
        assertEquals(0, red(bitmap, 0, 0));
        assertTrue(red(bitmap, 1, 0) > 128 + 10);
        assertEquals(255, red(bitmap, 2, 0));
    }
}
