package com.jieli.stream.dv.running2.interfaces;

/**
 * The answer to a yes/no question.
 */
public interface OnClickStateListener {
    /**
     * onConfirm means yes and onCancel means no.
     */
    void onCancel();

    void onConfirm();
}
