/*
 * Plain stand-in for the device vendor's frame codec (no decoder here): what a conversion result
 * belongs to.
 */
package com.jieli.media.codec.bean;

public class MediaMeta {
    private final String path;
    private final int width;
    private final int height;

    public MediaMeta(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "MediaMeta{path=" + path + ", w=" + width + ", h=" + height + "}";
    }
}
