/*
 * Stand-in of the speech recogniser's builder: it takes the settings and makes the stand-in
 * recogniser, which uses none of them.
 */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File modelDir) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictFile) {
        return this;
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return this;
    }

    public SpeechRecognizerSetup setBoolean(String key, boolean value) {
        return this;
    }

    public SpeechRecognizerSetup setFloat(String key, double value) {
        return this;
    }

    /**
     * Ignores all settings, unlike pocketsphinx's decoder setup.
     */
    public SpeechRecognizer getRecognizer() throws IOException {
        return new SpeechRecognizer();
    }
}
