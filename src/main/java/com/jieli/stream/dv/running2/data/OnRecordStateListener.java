package com.jieli.stream.dv.running2.data;

/**
 * States of a local recording of the live stream.
 */
public interface OnRecordStateListener {
    /**
     * VideoRecord calls these on the main thread. onStop follows onCompletion, and it arrives
     * alone when the file failed.
     */
    void onPrepared();

    void onStop();

    void onError(String error);

    void onCompletion(String path);
}
