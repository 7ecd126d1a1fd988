package com.jieli.stream.dv.running2.util;

import com.jieli.lib.dv.control.player.VideoThumbnail;

/**
 * Holds the one receiver of the cover and thumbnail frames the device sends.
 */
public class ThumbnailManager {
    private static VideoThumbnail videoThumbnail;

    /**
     * Created on first use; after release() the next call makes a fresh receiver.
     */
    public static synchronized VideoThumbnail getInstance() {
        if (videoThumbnail == null) {
            videoThumbnail = new VideoThumbnail();
        }
        return videoThumbnail;
    }

    public static synchronized void release() {
        if (videoThumbnail != null) {
            // Closed before the reference is dropped, so the next getInstance starts anew.
            videoThumbnail.close();
            videoThumbnail = null;
        }
    }
}
