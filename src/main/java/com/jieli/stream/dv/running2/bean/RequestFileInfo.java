package com.jieli.stream.dv.running2.bean;

/**
 * One pending thumbnail request: a video cover (isContent false) or a frame from inside a video.
 */
public class RequestFileInfo {
    private final FileInfo fileInfo;
    /**
     * true asks for a frame from inside the video and false asks for its cover. Both fields are
     * fixed at construction.
     */
    private final boolean content;

    public RequestFileInfo(FileInfo fileInfo, boolean content) {
        this.fileInfo = fileInfo;
        this.content = content;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public boolean isContent() {
        return content;
    }
}
