package com.lanlavia.zxufo.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends debug lines to log.txt under the folder given to init; before init, lines only go to
 * the system log.
 */
public class LogFileUtil {
    private static File logFile;

    /**
     * When the folder can neither be found nor made, logFile keeps its previous value.
     */
    public static synchronized void init(String baseDir) {
        File dir = new File(baseDir);
        if (dir.isDirectory() || dir.mkdirs())
            logFile = new File(dir, "log.txt");
    }

    /**
     * Synchronized so lines from several threads do not interleave. The file is opened in append
     * mode for each line, and write errors are logged, not thrown.
     */
    public static synchronized void debug(String tag, String msg) {
        Logger.d(tag, msg);
        if (logFile == null)
            return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Logger.w("LogFileUtil", "cannot write " + logFile + ": " + e);
        }
    }
}
