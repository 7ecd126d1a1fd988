package com.jieli.stream.dv.running2.data;

/**
 * Result of saving one live frame as a photo.
 */
public interface OnVideoCaptureListener {
    /**
     * Called on the main thread, exactly once for each capture that VideoCapture accepted.
     */
    void onCompleted();

    void onFailed();
}
