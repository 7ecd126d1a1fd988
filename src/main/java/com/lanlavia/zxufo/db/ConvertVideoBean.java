package com.lanlavia.zxufo.db;

/**
 * A queued AVI-to-MP4 conversion, stored by LiteOrm until it succeeds; id is the generated row key.
 */
public class ConvertVideoBean {
    /**
     * Left 0 on new beans until LiteOrm assigns the row key.
     */
    private long id;
    private String path;
    private long timestamp;
    private int resolution;

    /**
     * No-argument constructor for LiteOrm to build beans when reading rows.
     */
    public ConvertVideoBean() {
    }

    public ConvertVideoBean(String path, long timestamp, int resolution) {
        this.path = path;
        this.timestamp = timestamp;
        this.resolution = resolution;
    }

    public String getPath() {
        return path;
    }

    public int getResolution() {
        return resolution;
    }

    @Override
    public String toString() {
        return "ConvertVideoBean{id=" + id + ", path='" + path + "', timestamp=" + timestamp
                + ", resolution=" + resolution + '}';
    }
}
