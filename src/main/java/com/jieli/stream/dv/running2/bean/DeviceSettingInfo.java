/*
 * Plain mutable holder whose defaults describe a device that has not reported yet: front camera
 * selected, no rear camera, recording idle (2), projection and talk-back off, and level 1 at 30
 * fps for both cameras. Every field has a getter, but the two sample rates have no setter, so they
 * stay at 8000 Hz for the life of the object. Nothing here is synchronized.
 */
package com.jieli.stream.dv.running2.bean;

/**
 * The device's state as its notifications last told it: selected camera, rear camera, recording,
 * projection and talk-back, and each camera's resolution level, frame rate and audio sample rate.
 */
public class DeviceSettingInfo {
    /** 1 = front, 2 = rear */
    private int cameraType = 1;
    private boolean existRearView;
    /** 0 = pending, 1 = recording, 2 = idle */
    private int recordState = 2;
    private boolean openProjection;
    private boolean rtVoice;
    /**
     * The recorder chooses between each front and rear pair by cameraType: 2 selects the rear
     * value, and any other value selects the front one.
     */
    private int frontLevel = 1;
    private int rearLevel = 1;
    private int frontRate = 30;
    private int rearRate = 30;
    /**
     * The recorder reads these as the audio track rate for the selected camera. Without setters, a
     * rear recording is configured at 8000 Hz, the same as a front one.
     */
    private int frontSampleRate = 8000;
    private int rearSampleRate = 8000;

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isExistRearView() {
        return existRearView;
    }

    public void setExistRearView(boolean existRearView) {
        this.existRearView = existRearView;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public boolean isOpenProjection() {
        return openProjection;
    }

    public void setOpenProjection(boolean openProjection) {
        this.openProjection = openProjection;
    }

    public boolean isRTVoice() {
        return rtVoice;
    }

    public void setRTVoice(boolean rtVoice) {
        this.rtVoice = rtVoice;
    }

    public int getFrontLevel() {
        return frontLevel;
    }

    public void setFrontLevel(int frontLevel) {
        this.frontLevel = frontLevel;
    }

    public int getRearLevel() {
        return rearLevel;
    }

    public void setRearLevel(int rearLevel) {
        this.rearLevel = rearLevel;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public void setFrontRate(int frontRate) {
        this.frontRate = frontRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public void setRearRate(int rearRate) {
        this.rearRate = rearRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }
}
