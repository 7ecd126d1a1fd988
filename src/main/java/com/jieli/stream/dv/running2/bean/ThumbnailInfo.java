package com.jieli.stream.dv.running2.bean;

/**
 * A device file together with the local path of its cached cover picture.
 */
public class ThumbnailInfo extends FileInfo {
    /**
     * This is a path on the phone, unlike getPath(), which points into the device.
     */
    private String saveUrl;

    public String getSaveUrl() {
        return saveUrl;
    }

    public void setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
    }
}
