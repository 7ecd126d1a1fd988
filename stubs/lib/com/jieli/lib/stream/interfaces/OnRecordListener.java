// Replacement of the device SDK's recording listener (com.jieli.lib.stream): AVIStreamer reports
// the start and end of each AVI file and its errors through it.
package com.jieli.lib.stream.interfaces;

public interface OnRecordListener {
    void onStart(String filePath);

    void onCompletion(String filePath, boolean isSuccess, boolean isContinue);

    void onError(int errorId, String message);
}
