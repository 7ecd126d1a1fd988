/*
 * Keeps one recorder per process, with at most one active session at a time, and runs a daemon
 * reader thread for each session that hands copies of the PCM buffers to the listener. The
 * synchronized startRecord and stopRecord share the volatile audioRecord field with the reader
 * thread. The thread loops only while that field still holds the AudioRecord it was started with,
 * so stopRecord ends the loop by clearing the field before it releases the recorder. The listener
 * can be replaced or cleared at any time, and the thread reads it again for every buffer.
 */
package com.jieli.stream.dv.running2.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * Records the microphone (8 kHz, mono, 16-bit PCM) for the talk-back and hands each buffer to the
 * listener on the recording thread.
 */
public class AudioRecordManager {
    private static final int SAMPLE_RATE = 8000;
    private static AudioRecordManager instance;
    private volatile RecorderListener listener;
    /**
     * Non-null only while a session is active; the reader thread also uses it as its stop signal.
     */
    private volatile AudioRecord audioRecord;

    /**
     * onRecord gets state 1 for every call from this class; onState gets the negative read result
     * as its state.
     */
    public interface RecorderListener {
        void onRecord(byte[] data, int state);

        /** The recorder failed. */
        void onState(int state, String msg);
    }

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public void setRecordListener(RecorderListener l) {
        listener = l;
    }

    /** 1 when recording started (or already runs), -1 when the microphone could not be opened. */
    public synchronized int startRecord() {
        // A repeated start does nothing and reports success, so one stopRecord ends the session
        // however many starts came before it.
        if (audioRecord != null) {
            return 1;
        }
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            // If the platform gives no usable minimum (zero or an error code below it), 8000 / 5 =
            // 1600 bytes is used: 800 16-bit samples, or 100 ms of mono audio at 8 kHz.
            size = SAMPLE_RATE / 5;
        }
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                // A recorder that failed to initialize is released at once, so the microphone is
                // not held after a -1.
                record.release();
                return -1;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            // Construction and startRecording report bad arguments or state as runtime exceptions,
            // which both map to -1 here.
            return -1;
        }
        // Set only after startRecording has succeeded, so a failed start leaves the manager idle
        // and a later call tries again.
        audioRecord = record;
        final int bufferSize = size;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[bufferSize];
                // An identity check, not a null check: a quick stop and restart installs a new
                // recorder, and this old thread must still exit.
                while (audioRecord == record) {
                    int n = record.read(buf, 0, buf.length);
                    RecorderListener l = listener;
                    if (n < 0) {
                        // Reported only if this session is still current; a read that fails
                        // because stopRecord released the recorder ends without a callback.
                        if (audioRecord == record && l != null) {
                            l.onState(n, "microphone read failed: " + n);
                        }
                        return;
                    }
                    if (n == 0) {
                        // Zero bytes means no data yet, and the short sleep keeps the loop from
                        // spinning.
                        SystemClock.sleep(10);
                    } else if (l != null) {
                        // Each callback gets its own copy because buf is reused by the next read.
                        byte[] data = new byte[n];
                        System.arraycopy(buf, 0, data, 0, n);
                        l.onRecord(data, 1);
                    }
                }
            }
        }, "AudioRecord");
        t.setDaemon(true);
        t.start();
        return 1;
    }

    public synchronized void stopRecord() {
        AudioRecord record = audioRecord;
        // Cleared before stop and release, so the reader's loop condition fails and its error
        // report is suppressed.
        audioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            // Runs whether or not stop threw, so the microphone is free for the next startRecord.
            record.release();
        }
    }

    public void release() {
        stopRecord();
        // After this a new startRecord has no listener until setRecordListener is called again, so
        // its buffers are read and dropped.
        listener = null;
    }
}
