package com.jieli.stream.dv.running2.util.json.listener;

/**
 * Result of a finished job.
 */
public interface OnCompletedListener<T> {
    /**
     * JSonManager calls this on the main thread, true when the list parsed.
     */
    void onCompleted(T result);
}
