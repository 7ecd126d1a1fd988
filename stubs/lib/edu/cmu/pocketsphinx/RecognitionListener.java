/*
 * Stand-in of the speech recogniser's listener; callbacks arrive on the main thread.
 */
package edu.cmu.pocketsphinx;

public interface RecognitionListener {

    /**
     * Default here; abstract in pocketsphinx.
     */
    default void onBeginningOfSpeech() {
    }

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
