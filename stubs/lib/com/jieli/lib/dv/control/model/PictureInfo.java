/*
 * Replacement of the device client SDK (can't be had here): what the device says about one cover
 * picture (the video it belongs to, its size, its time in ms).
 */
package com.jieli.lib.dv.control.model;

public class PictureInfo {
    private final String path;
    private final int width;
    private final int height;
    private final long time;

    public PictureInfo(String path, int width, int height, long time) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "PictureInfo{path=" + path + ", w=" + width + ", h=" + height + ", time=" + time + "}";
    }
}
