package com.jieli.stream.dv.running2.util;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.bean.RequestFileInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The cover and thumbnail requests sent to the device, in the order their pictures come back.
 */
public class ThumbnailRequestQueue {
    /**
     * Every access goes through this object's lock, so different threads can share one queue.
     */
    private final LinkedList<RequestFileInfo> queue = new LinkedList<>();

    public synchronized void put(FileInfo info, boolean isContent) {
        queue.add(new RequestFileInfo(info, isContent));
    }

    public synchronized RequestFileInfo peek() {
        // Null when empty; the head stays queued until poll() takes it.
        return queue.peek();
    }

    public synchronized RequestFileInfo poll() {
        // Null when empty; removes the head in request order.
        return queue.poll();
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized void clear() {
        queue.clear();
    }

    /** The files still waiting; the queue is emptied, as they are requested anew. */
    public synchronized List<FileInfo> getFileInfos() {
        List<FileInfo> list = new ArrayList<>();
        for (RequestFileInfo info : queue) {
            list.add(info.getFileInfo());
        }
        queue.clear();
        return list;
    }
}
