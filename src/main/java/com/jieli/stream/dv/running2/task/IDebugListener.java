/*
 * Hears the diagnostics' start addresses, each interval's speed and loss count, and any errors.
 */
package com.jieli.stream.dv.running2.task;

/**
 * Reports of the stream diagnostics.
 */
public interface IDebugListener {
    void onStartDebug(String ip, int port, int listenerPort);

    void onDebugResult(int speed, int lostCount);

    void onError(int errorCode, String errorMsg);
}
