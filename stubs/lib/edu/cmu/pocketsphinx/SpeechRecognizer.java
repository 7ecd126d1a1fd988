/*
 * Stand-in of the speech recogniser: it hears no microphone. A phrase handed to hear() while a
 * search is listening goes the recogniser's way on the main thread: beginning and end of speech,
 * then, when the listener stops the search, the result.
 */
package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Map<String, File> searches = new HashMap<>();
    private String searchName;
    private String heard;

    SpeechRecognizer() {
    }

    public synchronized void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public synchronized void addGrammarSearch(String name, File grammarFile) {
        searches.put(name, grammarFile);
    }

    public synchronized boolean startListening(String name) {
        if (!searches.containsKey(name))
            throw new IllegalArgumentException("no search " + name);
        // Restarting while listening succeeds here; pocketsphinx returns false when a search is
        // already running.
        searchName = name;
        heard = null;
        return true;
    }

    /** Ends the search; a phrase heard in it goes to onResult. */
    public boolean stop() {
        String phrase;
        synchronized (this) {
            if (searchName == null)
                return false;
            searchName = null;
            phrase = heard;
            heard = null;
        }
        if (phrase != null) {
            final Hypothesis hypothesis = new Hypothesis(phrase);
            post(new Call() {
                public void to(RecognitionListener l) {
                    l.onResult(hypothesis);
                }
            });
        }
        return true;
    }

    /** Ends the search and drops what it heard. */
    public synchronized boolean cancel() {
        boolean wasListening = searchName != null;
        searchName = null;
        heard = null;
        return wasListening;
    }

    public synchronized void shutdown() {
        cancel();
        listeners.clear();
    }

    /** Takes a spoken phrase in place of the microphone; false when no search is listening. */
    public boolean hear(String phrase) {
        synchronized (this) {
            if (searchName == null)
                return false;
            heard = phrase;
        }
        // No onPartialResult is ever sent here, unlike pocketsphinx, which reports partial
        // hypotheses while decoding.
        post(new Call() {
            public void to(RecognitionListener l) {
                l.onBeginningOfSpeech();
                l.onEndOfSpeech();
            }
        });
        return true;
    }

    private interface Call {
        void to(RecognitionListener l);
    }

    private void post(final Call call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Collection<RecognitionListener> now;
                synchronized (SpeechRecognizer.this) {
                    now = new ArrayList<>(listeners);
                }
                for (RecognitionListener l : now)
                    call.to(l);
            }
        });
    }
}
