package com.jieli.stream.dv.running2.data;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.lanlavia.zxufo.BaseApplication;

/**
 * Records the live stream on the phone into an AVI file (JPEG video frames, PCM audio) in the
 * phone's folder of the current camera. JPEG frames go to the video track, other frames to the
 * audio track. The listener hears on the main thread.
 */
public class VideoRecord {
    /**
     * These are the track ids passed to AVIStreamer.addData.
     */
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_VIDEO = 2;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AVIStreamer streamer;
    private OnRecordStateListener listener;
    private boolean withAudio;

    /** Opens the file; withAudio false drops the audio frames. */
    public synchronized void prepare(boolean withAudio, OnRecordStateListener l) {
        this.withAudio = withAudio;
        listener = l;
        BaseApplication app = BaseApplication.getApplication();
        DeviceSettingInfo settings = app.getDeviceSettingInfo();
        boolean rear = settings.getCameraType() == 2;
        int[] wh = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        streamer = new AVIStreamer();
        streamer.setDuration(0);
        streamer.configureVideo(rear ? settings.getRearRate() : settings.getFrontRate(), wh[0], wh[1]);
        // The audio track is 16-bit with one channel.
        streamer.configureAudio(rear ? settings.getRearSampleRate() : settings.getFrontSampleRate(), 16, 1);
        streamer.setFilePath(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), rear ? "RMedia" : "FMedia", "Download"));
        streamer.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart(String filePath) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPrepared();
                    }
                });
            }

            @Override
            public void onCompletion(final String filePath, final boolean isSuccess, boolean isContinue) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (isSuccess) {
                            listener.onCompletion(filePath);
                        }
                        listener.onStop();
                    }
                });
            }

            @Override
            public void onError(int errorId, final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onError(message);
                    }
                });
            }
        });
        streamer.startRecording();
    }

    /** Adds one frame of the stream; false when no file is open. */
    public synchronized boolean write(int frameNumber, byte[] data) {
        // False when nothing is open, when the streamer has stopped, or when data is null.
        if (streamer == null || !streamer.isRecording() || data == null) {
            return false;
        }
        // Frames that start with FF D8 count as video. Every other frame counts as audio and is
        // dropped when withAudio is false.
        boolean video = data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
        if (video || withAudio) {
            streamer.addData(video ? TRACK_VIDEO : TRACK_AUDIO, data, data.length);
        }
        // This reports whether the streamer is still recording after the add, so the caller can
        // tell the file has stopped.
        return streamer.isRecording();
    }

    /** Finishes the file; the listener hears completion and stop. */
    public synchronized void close() {
        // The streamer is cleared right after stopRecording, so later writes return false. The
        // listener stays set, so the completion and stop callbacks still arrive.
        if (streamer != null) {
            streamer.stopRecording();
            streamer = null;
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
