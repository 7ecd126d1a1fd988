package com.jieli.stream.dv.running2.util;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers of the V2 screens.
 */
public class AppUtils {

    /** http://ip:port/path, the device's files being served over HTTP. */
    public static String formatUrl(String ip, int port, String path) {
        if (path == null) {
            path = "";
        }
        return "http://" + ip + ":" + port + (path.startsWith("/") ? path : "/" + path);
    }

    /** 2 (rear) for a device path in the rear camera's folder /DCIM/2/, else 1 (front). */
    public static int getCameraType(String path) {
        return path != null && path.contains("/DCIM/2/") ? 2 : 1;
    }

    // ---- flight screen (Playback2Activity) ----

    /** Live stream levels: 0 = 320x240, 1 = 640x480, 2 = 1280x720. */
    private static final int[][] RTS_RESOLUTIONS = {{320, 240}, {640, 480}, {1280, 720}};
    private static final String[] RTS_LEVELS = {"0", "1", "2"};
    private static long lastClickTime;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True when called again within intervalMs of the last call that returned false. */
    public static synchronized boolean isFastDoubleClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The local folder of a camera's files: "RMedia" for the rear camera ("1"), else "FMedia". */
    public static String getMediaDirectory(String cameraType) {
        return "1".equals(cameraType) ? "RMedia" : "FMedia";
    }

    /** <storage>/<appName>/<uuid>[/<dir>[/<subDir>]], made when missing. */
    public static String splicingFilePath(String appName, String uuid, String dir, String subDir) {
        File file = new File(Environment.getExternalStorageDirectory(), appName + File.separator + uuid);
        if (dir != null) {
            file = new File(file, dir);
            if (subDir != null) {
                file = new File(file, subDir);
            }
        }
        file.mkdirs();
        return file.getPath();
    }

    /** The cached cover's file name of a device video: its name with .jpg. */
    public static String getVideoThumbName(FileInfo info) {
        String name = info.getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
    }

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean bytesToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getAutoRearCameraKey(String uuid) {
        return "auto_rear_camera_" + uuid;
    }

    /** 1 for a picture, 2 for a video, 0 otherwise, by the file's extension. */
    public static int judgeFileType(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return 1;
        }
        if (lower.endsWith(".avi") || lower.endsWith(".mov") || lower.endsWith(".mp4")) {
            return 2;
        }
        return 0;
    }

    public static int getRtspResolutionLevel() {
        return PreferencesHelper.getSharedPreferences(BaseApplication.getApplication()).getInt("rtsp_resolution_level", 1);
    }

    public static int getStreamResolutionLevel() {
        return PreferencesHelper.getSharedPreferences(BaseApplication.getApplication()).getInt("stream_resolution_level", 1);
    }

    public static String[] getRtspResolutions() {
        return RTS_LEVELS.clone();
    }

    public static String[] getStreamResolutions() {
        return RTS_LEVELS.clone();
    }

    public static void saveRtspResolutionLevel(int level) {
        PreferencesHelper.getSharedPreferences(BaseApplication.getApplication()).edit().putInt("rtsp_resolution_level", level).apply();
    }

    public static void saveStreamResolutionLevel(int level) {
        PreferencesHelper.getSharedPreferences(BaseApplication.getApplication()).edit().putInt("stream_resolution_level", level).apply();
    }

    public static String getRtspUrl() {
        return "rtsp://" + Constants.DEVICE_HOST + "/live?level=" + getRtspResolutionLevel();
    }

    /** The live stream's format: 0 = JPEG frames. */
    public static int getRtsFormat() {
        return 0;
    }

    /** {width, height} of a level; an unknown level gives level 1's. */
    public static int[] getRtsResolution(int level) {
        if (level < 0 || level >= RTS_RESOLUTIONS.length) {
            level = 1;
        }
        return RTS_RESOLUTIONS[level].clone();
    }

    /** The level of an opened size: the highest level whose height the size reaches. */
    public static int adjustRtsResolution(int width, int height) {
        int level = 0;
        for (int i = 0; i < RTS_RESOLUTIONS.length; i++) {
            if (height >= RTS_RESOLUTIONS[i][1]) {
                level = i;
            }
        }
        return level;
    }

    /** Newest first, by start time. */
    public static void descSortWay(List<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return Long.compare(b.getStartTime().getTimeInMillis(), a.getStartTime().getTimeInMillis());
            }
        });
    }
}
