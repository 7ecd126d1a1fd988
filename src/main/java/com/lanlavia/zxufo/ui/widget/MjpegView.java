package com.lanlavia.zxufo.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import com.lanlavia.zxufo.utils.Logger;

/**
 * Shows a live stream of JPEG frames, handed over from the stream thread, stretched to the view,
 * and plays the stream's audio (8000 Hz, 16-bit, mono PCM).
 */
public class MjpegView extends View {
    private static final String TAG = MjpegView.class.getSimpleName();
    private static final int AUDIO_RATE = 8000;

    /**
     * Separate locks so audio writes never wait on frame hand-over or drawing.
     */
    private final Object frameLock = new Object();
    private final Object audioLock = new Object();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private Bitmap frame;
    private AudioTrack audioTrack;
    /**
     * volatile since drawBitmap may read these on another thread than the one that sets them.
     */
    private volatile int jpegWidth;
    private volatile int jpegHeight;

    public MjpegView(Context context) {
        this(context, null);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size stream frames are scaled to; the level is not used for drawing. */
    public void setJpegWidthAndHeightAndLevel(int width, int height, int level) {
        jpegWidth = width;
        jpegHeight = height;
    }

    public int getContrastCompressWidth() {
        return jpegWidth;
    }

    public int getContrastCompressHeight() {
        return jpegHeight;
    }

    /**
     * Decodes one JPEG frame and shows it; with scale, at the size set above. Any thread may call
     * this.
     */
    public void drawBitmap(byte[] jpeg, boolean scale) {
        if (jpeg == null)
            return;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            Logger.w(TAG, "undecodable frame, " + jpeg.length + " bytes");
            return;
        }
        int width = jpegWidth;
        int height = jpegHeight;
        // Scales only when a size was set and differs: a 640x480 frame with 1280x720 set becomes
        // 1280x720.
        if (scale && width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may hand back the same bitmap; recycling it then would free the
            // frame about to be kept.
            if (scaled != bitmap)
                bitmap.recycle();
            bitmap = scaled;
        }
        // Swapped under the lock onDraw holds, so the old frame is never recycled while it is
        // drawn.
        synchronized (frameLock) {
            if (frame != null)
                frame.recycle();
            frame = bitmap;
        }
        // postInvalidate because this may run off the UI thread.
        postInvalidate();
    }

    /** Shows a photo's thumbnail at its own size; the next stream frame replaces it. */
    public void drawThumbnail(byte[] data) {
        drawBitmap(data, false);
    }

    public void writeAudioData(byte[] pcm) {
        if (pcm == null)
            return;
        synchronized (audioLock) {
            // The track is made on the first chunk and kept until detach.
            if (audioTrack == null) {
                int min = AudioTrack.getMinBufferSize(AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, pcm.length), AudioTrack.MODE_STREAM);
                audioTrack.play();
            }
            // A streaming write blocks until the data is queued, holding audioLock meanwhile.
            audioTrack.write(pcm, 0, pcm.length);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (frameLock) {
            if (frame != null) {
                // Stretched to the whole view; the aspect ratio is not kept.
                dst.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(frame, null, dst, paint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release, the next audio chunk builds a new track.
        synchronized (audioLock) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
    }
}
