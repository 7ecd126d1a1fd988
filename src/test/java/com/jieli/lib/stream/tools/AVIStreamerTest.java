package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.lib.stream.interfaces.OnRecordListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class AVIStreamerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Test
    public void recordingWritesAviWithMjpegAndPcmTracksAndSplitsSegments() throws Exception {
        AVIStreamer streamer = new AVIStreamer();
        streamer.setDuration(60 * 60 * 24);
        streamer.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart(String filePath) {
                events.add("start " + new File(filePath).getName());
            }

            @Override
            public void onCompletion(String filePath, boolean isSuccess, boolean isContinue) {
                events.add("done " + new File(filePath).getName() + " " + isSuccess + " " + isContinue);
            }

            @Override
            public void onError(int errorId, String message) {
                events.add("error " + errorId);
            }
        });
        // As PlayActivity configures it: 8000 Hz 16-bit mono, the stream's frame rate and size.
        streamer.configureAudio(8000, 16, 1);
        streamer.configureVideo(10, 64, 48);
        streamer.setFilePath(tmp.getRoot().getPath());
        streamer.setDuration(1);

        byte[] jpeg = jpeg();
        byte[] pcm = new byte[1600];
        streamer.startRecording();
        assertTrue(streamer.isRecording());
        for (int i = 0; i < 13; i++) {
            streamer.addData(2, jpeg, jpeg.length);
            streamer.addData(1, pcm, pcm.length);
        }
        streamer.stopRecording();
        streamer.release();

        File[] files = tmp.getRoot().listFiles();
        assertEquals(2, files.length);
        File first = files[0].getName().compareTo(files[1].getName()) < 0 ? files[0] : files[1];
        File second = first == files[0] ? files[1] : files[0];
        assertEquals("[start " + first.getName() + ", done " + first.getName() + " true true, start "
                + second.getName() + ", done " + second.getName() + " true false]", events.toString());
        checkAvi(first, 10, 10 * 1600, jpeg.length);
        checkAvi(second, 3, 3 * 1600, jpeg.length);
    }

    private static void checkAvi(File file, int frames, int audioBytes, int frameSize) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", fourcc(b, 0));
        assertEquals(file.length() - 8, b.getInt(4));
        assertEquals("AVI ", fourcc(b, 8));
        assertEquals("LIST", fourcc(b, 12));
        int hdrlEnd = 20 + b.getInt(16);
        assertEquals("hdrl", fourcc(b, 20));
        assertEquals("avih", fourcc(b, 24));
        assertEquals(100000, b.getInt(32));
        assertEquals(frames, b.getInt(48));
        assertEquals(2, b.getInt(56));
        assertEquals(64, b.getInt(64));
        assertEquals(48, b.getInt(68));
        // First strl: video, MJPG.
        int strh = 88 + 12;
        assertEquals("strh", fourcc(b, strh));
        assertEquals("vids", fourcc(b, strh + 8));
        assertEquals("MJPG", fourcc(b, strh + 12));
        assertEquals(10, b.getInt(strh + 8 + 24));
        assertEquals(frames, b.getInt(strh + 8 + 32));
        // Second strl: audio, PCM.
        int strl2 = 88 + 8 + b.getInt(92);
        int astrh = strl2 + 12;
        assertEquals("auds", fourcc(b, astrh + 8));
        assertEquals(audioBytes / 2, b.getInt(astrh + 8 + 32));
        int wave = astrh + 64 + 8;
        assertEquals(1, b.getShort(wave));
        assertEquals(1, b.getShort(wave + 2));
        assertEquals(8000, b.getInt(wave + 4));
        assertEquals(16, b.getShort(wave + 14));
        // movi holds the chunks; idx1 points at each of them.
        assertEquals("LIST", fourcc(b, hdrlEnd));
        assertEquals("movi", fourcc(b, hdrlEnd + 8));
        int idx = hdrlEnd + 8 + b.getInt(hdrlEnd + 4);
        assertEquals("idx1", fourcc(b, idx));
        int entries = b.getInt(idx + 4) / 16;
        int video = 0;
        for (int e = 0; e < entries; e++) {
            int at = idx + 8 + e * 16;
            String id = fourcc(b, at);
            int chunk = hdrlEnd + 8 + b.getInt(at + 8);
            assertEquals(id, fourcc(b, chunk));
            assertEquals(b.getInt(at + 12), b.getInt(chunk + 4));
            if ("00dc".equals(id)) {
                video++;
                assertEquals(frameSize, b.getInt(chunk + 4));
                assertEquals((byte) 0xFF, b.get(chunk + 8));
                assertEquals((byte) 0xD8, b.get(chunk + 9));
            } else {
                assertEquals("01wb", id);
            }
        }
        assertEquals(frames, video);
        assertEquals(frames * 2, entries);
    }

    private static String fourcc(ByteBuffer b, int at) {
        byte[] s = new byte[4];
        for (int i = 0; i < 4; i++) {
            s[i] = b.get(at + i);
        }
        return new String(s);
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
