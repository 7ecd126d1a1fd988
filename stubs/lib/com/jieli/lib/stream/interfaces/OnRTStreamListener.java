// Replacement of the device SDK's live-stream listener (com.jieli.lib.stream): AVPlayer hands it
// each received video frame (JPEG), audio block (PCM) and photo thumbnail (JPEG).
package com.jieli.lib.stream.interfaces;

public interface OnRTStreamListener {
    void onVideo(byte[] data, int frameType, int buffType);

    void onAudio(byte[] data);

    void onPhoto(byte[] data);
}
