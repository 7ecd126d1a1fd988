/*
 * Turns a phone folder into rows for the media grid and hands single files to other apps.
 * getLocalFileInfo lists a folder into FileInfo rows. shareFile and browseResources both take a
 * MIME type from the file name, get a content URI for the file from the share2 library, grant read
 * access on it and launch through start. start adds the new-task flag when the context is not an
 * Activity, because Android requires that flag to start an activity from such a context. The class
 * keeps no state between calls.
 */
package com.lanlavia.zxufo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanlavia.zxufo.bean.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local media files: listing a folder, names, sharing and opening a file in another app.
 */
public class FileUtil {

    /**
     * The files (not folders) in dirPath, newest first when newestFirst is set; .avi and .mp4 files
     * are marked as videos. Never null.
     */
    public static List<FileInfo> getLocalFileInfo(String dirPath, boolean newestFirst) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        // listFiles gives null when the path is missing, is not a folder or cannot be read; the
        // caller then gets an empty list instead of an exception.
        if (files == null) {
            return list;
        }
        if (newestFirst) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so a larger lastModified sorts first; without
                    // newestFirst the order is whatever listFiles returns.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        // The same fourteen-digit pattern, year down to seconds with no separators, is used for
        // the device listing, so local and device rows carry dates in one form.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        for (File file : files) {
            // Folders and other non-regular entries are skipped, so they never reach the grid.
            if (!file.isFile()) {
                continue;
            }
            FileInfo info = new FileInfo();
            info.setTitle(file.getName());
            info.setPath(file.getAbsolutePath());
            info.setSize(file.length());
            info.setCreateDate(format.format(new Date(file.lastModified())));
            // Lowercased with Locale.US so "VID_0001.AVI" matches ".avi" whatever the phone's
            // locale.
            String name = file.getName().toLowerCase(Locale.US);
            info.setIsAVI(name.endsWith(".avi") || name.endsWith(".mp4"));
            list.add(info);
        }
        return list;
    }

    /**
     * The path without its extension ("/d/V1.avi" gives "/d/V1"); null when the name has none.
     */
    public static String getFirName(String path) {
        // Only the final dot counts, so "a.b.avi" gives "a.b".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot == -1 ? null : path.substring(0, dot);
    }

    public static void shareFile(Context context, File file) {
        String type = getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, gdut.bsx.share2.FileUtil.getFileUri(context, type, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser's title is the file name.
        start(context, Intent.createChooser(intent, file.getName()));
    }

    /**
     * Opens the file in an app that can show it (the play button).
     */
    public static void browseResources(Context context, String path) {
        File file = new File(path);
        String type = getMimeType(file.getName());
        Uri uri = gdut.bsx.share2.FileUtil.getFileUri(context, type, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String getMimeType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".avi")) return "video/x-msvideo";
        // Any other extension gets the wildcard type, which leaves the choice of app to the
        // system.
        return "*/*";
    }
}
