// Replacement of the device SDK's local recorder (com.jieli.lib.stream): writes the live stream
// into AVI files (RIFF 'AVI ', an MJPEG video stream '00dc' and a PCM audio stream '01wb' as
// configureVideo/configureAudio say, an idx1 index) in the folder it is given. A file is closed
// and a new one begun each time its video reaches the set duration.
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AVIStreamer {
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_VIDEO = 2;
    private static final int ERROR_IO = -1;
    private static final int ERROR_NO_SPACE = -4;
    private static final int HEADER_SIZE = 12 + 8 + 4 + 64 + 12 + 64 + 48 + 12 + 64 + 26 + 12;

    private OnRecordListener listener;
    private int durationSeconds = 60;
    private int frameRate = 30, width = 640, height = 480;
    private int sampleRate = 8000, bitsPerSample = 16, channels = 1;
    private String dirPath;

    private RandomAccessFile file;
    private FileChannel channel;
    private String filePath;
    private ByteBuffer index;
    private long moviStart;
    private int videoFrames;
    private long audioBytes;
    private int maxChunk;

    public synchronized void setDuration(int seconds) {
        durationSeconds = seconds;
    }

    public synchronized void setOnRecordListener(OnRecordListener l) {
        listener = l;
    }

    public synchronized void configureAudio(int sampleRate, int bitsPerSample, int channels) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    public synchronized void configureVideo(int frameRate, int width, int height) {
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
    }

    public synchronized void setFilePath(String dirPath) {
        this.dirPath = dirPath;
    }

    public synchronized boolean isRecording() {
        return file != null;
    }

    public synchronized void startRecording() {
        if (file == null) {
            open();
        }
    }

    public synchronized void stopRecording() {
        if (file != null) {
            finish(false);
        }
    }

    public synchronized void addData(int track, byte[] data, int length) {
        if (file == null) {
            return;
        }
        if (track == TRACK_VIDEO && durationSeconds > 0 && frameRate > 0
                && videoFrames >= (long) durationSeconds * frameRate) {
            finish(true);
            open();
            if (file == null) {
                return;
            }
        }
        String id = track == TRACK_VIDEO ? "00dc" : track == TRACK_AUDIO ? "01wb" : null;
        if (id == null) {
            return;
        }
        try {
            long offset = channel.position() - moviStart;
            ByteBuffer chunk = le(8 + length + (length & 1));
            chunk.put(fourcc(id)).putInt(length).put(data, 0, length);
            if ((length & 1) != 0) {
                chunk.put((byte) 0);
            }
            chunk.flip();
            write(chunk);
            if (index.remaining() < 16) {
                ByteBuffer bigger = le(index.capacity() * 2);
                index.flip();
                index = bigger.put(index);
            }
            index.put(fourcc(id)).putInt(0x10).putInt((int) offset).putInt(length);
            maxChunk = Math.max(maxChunk, length);
            if (track == TRACK_VIDEO) {
                videoFrames++;
            } else {
                audioBytes += length;
            }
        } catch (IOException e) {
            fail(e);
        }
    }

    public synchronized void release() {
        stopRecording();
        listener = null;
    }

    private void open() {
        File dir = new File(dirPath == null ? "." : dirPath);
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File f = new File(dir, name + ".avi");
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, name + "_" + n + ".avi");
        }
        try {
            file = new RandomAccessFile(f, "rw");
            file.setLength(0);
            channel = file.getChannel();
            filePath = f.getPath();
            index = le(16 * 1024);
            videoFrames = 0;
            audioBytes = 0;
            maxChunk = 0;
            write(header());
            moviStart = channel.position() - 4;
        } catch (IOException e) {
            file = null;
            if (listener != null) {
                listener.onError(ERROR_IO, e.toString());
            }
            return;
        }
        if (listener != null) {
            listener.onStart(filePath);
        }
    }

    /** Writes idx1, patches the sizes and counts, closes; a file without video counts as failed. */
    private void finish(boolean isContinue) {
        String path = filePath;
        boolean success = videoFrames > 0;
        try {
            index.flip();
            ByteBuffer idx = le(8).put(fourcc("idx1")).putInt(index.remaining());
            long moviEnd = channel.position();
            idx.flip();
            write(idx);
            write(index);
            ByteBuffer head = header();
            head.putInt(4, (int) (channel.position() - 8));
            head.putInt(HEADER_SIZE - 8, (int) (moviEnd - moviStart));
            channel.write(head, 0);
            file.close();
        } catch (IOException e) {
            success = false;
            closeQuietly();
        }
        file = null;
        channel = null;
        if (listener != null) {
            listener.onCompletion(path, success, isContinue);
        }
    }

    private void fail(IOException e) {
        File dir = new File(filePath).getParentFile();
        int error = dir != null && dir.getUsableSpace() < 1024 * 1024 ? ERROR_NO_SPACE : ERROR_IO;
        if (listener != null) {
            listener.onError(error, e.toString());
        }
        closeQuietly();
        file = null;
        channel = null;
        if (listener != null) {
            listener.onCompletion(filePath, false, false);
        }
    }

    private void closeQuietly() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }

    /** RIFF, hdrl (avih, video strl, audio strl) and the movi list head, with current counts. */
    private ByteBuffer header() {
        int blockAlign = Math.max(1, channels * bitsPerSample / 8);
        int usPerFrame = frameRate > 0 ? 1000000 / frameRate : 0;
        ByteBuffer b = le(HEADER_SIZE);
        b.put(fourcc("RIFF")).putInt(0).put(fourcc("AVI "));
        b.put(fourcc("LIST")).putInt(4 + 64 + 12 + 64 + 48 + 12 + 64 + 26).put(fourcc("hdrl"));
        b.put(fourcc("avih")).putInt(56).putInt(usPerFrame).putInt(maxChunk * Math.max(1, frameRate))
                .putInt(0).putInt(0x10).putInt(videoFrames).putInt(0).putInt(2).putInt(maxChunk)
                .putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(fourcc("LIST")).putInt(4 + 64 + 48).put(fourcc("strl"));
        b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG")).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(frameRate).putInt(0).putInt(videoFrames).putInt(maxChunk).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).put(fourcc("MJPG")).putInt(width * height * 3).putInt(0).putInt(0)
                .putInt(0).putInt(0);
        b.put(fourcc("LIST")).putInt(4 + 64 + 26).put(fourcc("strl"));
        b.put(fourcc("strh")).putInt(56).put(fourcc("auds")).putInt(0).putInt(0).putInt(0).putInt(0)
                .putInt(blockAlign).putInt(sampleRate * blockAlign).putInt(0).putInt((int) (audioBytes / blockAlign))
                .putInt(sampleRate * blockAlign).putInt(-1).putInt(blockAlign).putLong(0);
        b.put(fourcc("strf")).putInt(18).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample)
                .putShort((short) 0);
        b.put(fourcc("LIST")).putInt(4).put(fourcc("movi"));
        b.flip();
        return b;
    }

    private void write(ByteBuffer b) throws IOException {
        while (b.hasRemaining()) {
            channel.write(b);
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fourcc(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
