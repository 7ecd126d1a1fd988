/*
 * Checks DataHandlerService's conversion queue, kept in ConvertVideoDao. One test queues tasks and
 * re-creates the application and the DAO as a new process would. It then checks that the two
 * non-empty tasks remain newest first and the empty path was never stored. The other test swaps
 * FFmpeg's binary loading for a shell script. It checks that each queued file converts once and in
 * turn, that a failed task stays queued without blocking the rest, and that an mp4 input writes to
 * a separate _convert output.
 */
package com.lanlavia.zxufo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.db.ConvertVideoBean;
import com.lanlavia.zxufo.db.ConvertVideoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerServiceTest {

    /**
     * FFmpegAndroid's binary loading, whose native part can't load here: it installs a stand-in
     * ffmpeg instead, which logs its input, copies a non-empty input to the output and fails on an
     * empty one (no video) or when the output is the input. The library runs it as it runs ffmpeg.
     */
    @Implements(value = FFmpeg.class, isInAndroidSdk = false)
    public static class StandInFFmpeg {
        @Implementation
        public void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
            // The script is written into the app's files folder, where the library runs its
            // ffmpeg.
            File ffmpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg");
            try {
                // The script appends its second argument to ffmpeg.log and leaves the last
                // argument in out. It copies only a non-empty input, so an empty one ends with a
                // non-zero status.
                Files.writeString(ffmpeg.toPath(), "#!/bin/sh\necho \"$2\" >> \"$0.log\"\n"
                        + "for out; do :; done\n[ -s \"$2\" ] && cp \"$2\" \"$out\"\n");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ffmpeg.setExecutable(true);
            // Success then finish are reported in the order the real loader's handler expects.
            handler.onSuccess();
            handler.onFinish();
        }
    }

    @Before
    public void freshDao() throws Exception {
        // the DAO keeps the store of the first application it met; each test has a new one
        Field instance = ConvertVideoDao.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void queuedTasksSurviveRestartNewestFirstAndEmptyPathIsDropped() throws Exception {
        ServiceController<DataHandlerService> service = Robolectric.buildService(DataHandlerService.class).create();
        service.withIntent(task("/sd/REC001.AVI")).startCommand(0, 1);
        // The short sleep gives the second task a later time, so newest-first order is fixed.
        Thread.sleep(5);
        service.withIntent(task("/sd/REC002.AVI")).startCommand(0, 2);
        // The empty path is dropped, so it never reaches the store.
        service.withIntent(task("")).startCommand(0, 3);
        service.destroy();

        // a new process: the application makes its store again, the DAO meets it first
        ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The DAO is reset after onCreate, so its new instance binds to the newly made store.
        freshDao();
        // A fresh service is started and destroyed, then the store is read, so the queue must have
        // outlived the first service.
        Robolectric.buildService(DataHandlerService.class).create().startCommand(0, 1).destroy();

        List<String> paths = new ArrayList<>();
        for (ConvertVideoBean bean : ConvertVideoDao.getInstance().getAllNewestFirst()) {
            paths.add(bean.getPath());
        }
        assertEquals(List.of("/sd/REC002.AVI", "/sd/REC001.AVI"), paths);
    }

    @Test
    @Config(shadows = StandInFFmpeg.class, instrumentedPackages = "com.github.hiteshsondhi88.libffmpeg")
    public void queuedConversionsRunOnceEachInTurnPastAFailureAndAnMp4KeepsItsOutput() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        ServiceController<DataHandlerService> service = Robolectric.buildService(DataHandlerService.class).create();
        List<String> paths = new ArrayList<>();
        paths.add(convert(service, dir, "REC001.avi", "a"));
        // An empty file fails in the script, so this task should stay queued while the others go
        // on.
        paths.add(convert(service, dir, "REC002.avi", "")); // empty: its conversion fails
        // An mp4 input would have itself as output, so the service writes to REC003_convert.mp4
        // instead.
        paths.add(convert(service, dir, "REC003.mp4", "c"));
        paths.add(convert(service, dir, "REC004.avi", "d"));
        // Done once REC004.mp4 exists and only the failed task is left; the 100 ms step also moves
        // the looper clock for delayed posts.
        Poll.until(15000, Duration.ofMillis(100), () -> new File(dir, "REC004.mp4").exists()
                && ConvertVideoDao.getInstance().getAllNewestFirst().size() == 1);
        // a task added later runs next
        paths.add(convert(service, dir, "REC005.avi", "e"));
        Poll.until(15000, Duration.ofMillis(100), () -> new File(dir, "REC005.mp4").exists()
                && ConvertVideoDao.getInstance().getAllNewestFirst().size() == 1);

        // One log line per task, in the order queued, shows each conversion ran exactly once and
        // in turn.
        assertEquals(paths, Files.readAllLines(new File(dir, "ffmpeg.log").toPath()));
        assertEquals("a", Files.readString(new File(dir, "REC001.mp4").toPath()));
        assertEquals("c", Files.readString(new File(dir, "REC003_convert.mp4").toPath()));
        assertEquals("d", Files.readString(new File(dir, "REC004.mp4").toPath()));
        assertFalse(new File(dir, "REC002.mp4").exists());
        // The task left in the store is the failed empty one.
        assertEquals(paths.get(1), ConvertVideoDao.getInstance().getAllNewestFirst().get(0).getPath());
        service.destroy();
    }

    private static String convert(ServiceController<DataHandlerService> service, File dir, String name, String content)
            throws IOException {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), content);
        // Each task goes through startCommand on the same running service, as a later start
        // request would.
        service.withIntent(task(file.getPath())).startCommand(0, 1);
        return file.getPath();
    }

    private static Intent task(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), DataHandlerService.class)
                .putExtra(DataHandlerService.INTENT_ID_TASK, path);
    }
}
