/*
 * Serializable value object for one media file, with accessors and a toString for logging and no
 * other behavior. Some fields are coded strings or ints whose meanings are given in their
 * comments. createTime is kept as a string in the format noted, and the Calendar start and end
 * times are held separately.
 */
package com.jieli.stream.dv.running2.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One media file on the device (or downloaded from it): name, device path, kind, times and lock.
 */
public class FileInfo implements Serializable {
    private String name;
    private String path;
    private boolean video;
    /** yyyyMMddHHmmss */
    private String createTime;
    /** "1" = rear camera, "0" = front */
    private String cameraType;
    /** seconds */
    private int duration;
    /**
     * The setters store the caller's Calendar instance itself, so changing that Calendar
     * afterwards also changes what this object returns.
     */
    private Calendar startTime;
    private Calendar endTime;
    /** 2 = locked, 1 = not locked */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // startTime and endTime are left out, which keeps the line short, since a Calendar prints
        // a long field dump.
        return "FileInfo{name=" + name + ", path=" + path + ", video=" + video + ", createTime=" + createTime
                + ", cameraType=" + cameraType + ", duration=" + duration + ", type=" + type + "}";
    }
}
