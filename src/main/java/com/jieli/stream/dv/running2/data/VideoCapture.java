/*
 * capture runs on the caller's thread. It builds the path in the current camera's folder (RMedia
 * when the camera type is 2, FMedia otherwise), checks that the frame begins with the JPEG start
 * bytes 0xFF 0xD8, writes it, and then posts the result to the main thread. The busy flag is set
 * under this object's lock in capture and cleared on the main thread in report. That flag gives
 * the one-frame-per-request rule. destroy stops all later captures and drops the listener.
 */
package com.jieli.stream.dv.running2.data;

import android.os.Handler;
import android.os.Looper;

import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.TimeFormate;
import com.lanlavia.zxufo.BaseApplication;

import java.io.File;
import java.util.Date;

/**
 * Saves one live-stream frame (a JPEG) as a photo in the phone's folder of the current camera.
 * One frame is taken per request: frames handed on before the result is reported are ignored.
 */
public class VideoCapture {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnVideoCaptureListener listener;
    private boolean busy;
    private boolean destroyed;

    public void setOnCaptureListener(OnVideoCaptureListener l) {
        listener = l;
    }

    public synchronized void capture(byte[] frame) {
        if (busy || destroyed) {
            return;
        }
        busy = true;
        BaseApplication app = BaseApplication.getApplication();
        String dir = AppUtils.splicingFilePath(app.getAppName(), app.getUUID(),
                app.getDeviceSettingInfo().getCameraType() == 2 ? "RMedia" : "FMedia", "Download");
        String name;
        // Locking on the shared formatter keeps other users of the same instance from interleaving
        // with this format call.
        synchronized (TimeFormate.yyyyMMddHHmmss) {
            name = "IMG_" + TimeFormate.yyyyMMddHHmmss.format(new Date()) + ".jpg";
        }
        // A frame of two bytes or fewer, or one not starting 0xFF 0xD8, is reported as a failure
        // without any write; the && stops bytesToFile from running for it.
        boolean ok = frame != null && frame.length > 2 && (frame[0] & 0xff) == 0xFF && (frame[1] & 0xff) == 0xD8
                && AppUtils.bytesToFile(frame, new File(dir, name).getPath());
        report(ok);
    }

    public synchronized void destroy() {
        destroyed = true;
        listener = null;
    }

    private void report(final boolean ok) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoCapture.this) {
                    // Cleared before the listener runs, so a capture requested from inside
                    // onCompleted or onFailed is accepted.
                    busy = false;
                }
                OnVideoCaptureListener l = listener;
                // Null after destroy; busy is still cleared, but nothing is reported.
                if (l == null) return;
                if (ok) {
                    l.onCompleted();
                } else {
                    l.onFailed();
                }
            }
        });
    }
}
