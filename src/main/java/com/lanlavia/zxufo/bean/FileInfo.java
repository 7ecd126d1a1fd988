/*
 * Plain serializable record for one local file or directory: title, size, path, two date strings,
 * a video flag, a duration and width/height. Each is set and read through its own accessor pair
 * with no checks. The path is the entry's identity. equals and hashCode look only at it, folding
 * case, so two entries for the same path that differ in other fields count as one in a HashSet or
 * as a HashMap key.
 */
package com.lanlavia.zxufo.bean;

import java.io.Serializable;

/**
 * 本地文件实体类
 */
public class FileInfo implements Serializable {
    private boolean isDirectory;
    private String mTitle;
    private long mSize;
    private String mPath;
    private String createDate;
    private String dateMes;
    /**
     * The video flag and the three numeric media fields start at false and 0. An entry never given
     * media data therefore reads as a non-video with zero duration and dimensions.
     */
    private boolean isAVI =false;
    private long totalTime = 0;
    private long  width = 0;
    private long height = 0;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setPath(String mPath){this.mPath = mPath;}

    public String getPath(){return mPath;}

    public void setIsAVI(boolean isAVI){
        this.isAVI = isAVI;
    }

    public boolean getIsAVI(){
        return isAVI;
    }

    public void setTotalTime(long totalTime){this.totalTime = totalTime;}

    public long getTotalTime(){return totalTime;}

    public void setWidth(long width){this.width = width;}

    public long getWidth(){return width;}

    public void setHeight(long height){this.height = height;}

    public long getHeight(){return height;}

    public void setCreateDate(String createDate){this.createDate = createDate;}

    public String getCreateDate(){return createDate;}

    public void setDateMes(String dateMes){this.dateMes = dateMes;}

    public String getDateMes(){return dateMes;}

    /**
     * Two entries are equal when their paths match ignoring case, whatever the other fields hold.
     * A null argument, an object that is not a FileInfo or a null own path gives false. hashCode
     * folds case the same way, so equal entries meet in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof FileInfo) || mPath == null){
            return false;
        } else {
            return mPath.equalsIgnoreCase(((FileInfo)o).mPath);
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The loop steps by Character.charCount, so a surrogate pair counts as one code point. A
        // null or empty path leaves hash at 0.
        for (int i = 0; mPath != null && i < mPath.length(); i += Character.charCount(mPath.codePointAt(i))) {
            // Each code point is upper-cased and then lower-cased before the usual multiply by 31.
            // For example, "A/b" and "a/B" both hash like "a/b", so entries that equals treats as
            // the same get the same hash.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(mPath.codePointAt(i)));
        }
        return hash;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "isDirectory=" + isDirectory +
                ", mTitle='" + mTitle + '\'' +
                ", mSize=" + mSize +
                ", mPath='" + mPath + '\'' +
                ", createDate='" + createDate + '\'' +
                ", dateMes='" + dateMes + '\'' +
                ", isAVI=" + isAVI +
                ", totalTime=" + totalTime +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
