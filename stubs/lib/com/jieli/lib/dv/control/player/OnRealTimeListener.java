/*
 * Replacement of the device client SDK (can't be had here): receives the live stream. State 5 means
 * the stream stopped.
 */
package com.jieli.lib.dv.control.player;

public interface OnRealTimeListener {
    void onVideo(int frameNumber, int frameType, byte[] data, long pts, long deviceTime);

    void onAudio(int frameNumber, int frameType, byte[] data, long pts, long deviceTime);

    void onStateChanged(int state);

    void onError(int error, String msg);
}
