/*
 * Plain stand-in for the device vendor's frame codec (no video decoder here): it accepts frames
 * that are already JPEG and hands them back as the converted picture on a worker thread; any other
 * frame is refused (false, no callback).
 */
package com.jieli.media.codec;

import com.jieli.media.codec.bean.MediaMeta;

public class FrameCodec {
    private volatile OnFrameCodecListener listener;

    public interface OnFrameCodecListener {
        void onCompleted(byte[] jpegData, MediaMeta mediaMeta);

        void onError(String message);
    }

    public void setOnFrameCodecListener(OnFrameCodecListener l) {
        listener = l;
    }

    public boolean convertToJPG(final byte[] data, final int width, final int height, final String path) {
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0xFF || (data[1] & 0xff) != 0xD8) {
            return false;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                OnFrameCodecListener l = listener;
                if (l != null) {
                    l.onCompleted(data, new MediaMeta(path, width, height));
                }
            }
        }, "FrameCodec");
        t.setDaemon(true);
        t.start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
