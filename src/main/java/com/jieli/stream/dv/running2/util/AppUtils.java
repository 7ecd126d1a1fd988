package com.jieli.stream.dv.running2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The local folder <external storage>/<appName>/<uuid>[/<dir>[/<subDir>]], made when missing;
     * empty parts are left out.
     */
    public static String splicingFilePath(String appName, String uuid, String dir, String subDir) {
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
        for (String part : new String[]{appName, uuid, dir, subDir}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(File.separator).append(part);
            }
        }
        File folder = new File(sb.toString());
        if (!folder.exists() && !folder.mkdirs()) {
            Dbug.w("AppUtils", "mkdirs failed " + folder);
        }
        return sb.toString();
    }

    /**
     * The files in every folder named folderName under rootPath (one per camera folder), newest
     * first; null when rootPath is no folder.
     */
    public static List<FileInfo> queryAllLocalFileList(String rootPath, String folderName) {
        File root = TextUtils.isEmpty(rootPath) ? null : new File(rootPath);
        if (root == null || !root.isDirectory()) {
            return null;
        }
        List<FileInfo> list = new ArrayList<>();
        collectFiles(root, folderName, list);
        descSortByCreateTime(list);
        return list;
    }

    private static void collectFiles(File folder, String folderName, List<FileInfo> list) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, folderName, list);
            } else if (folderName.equals(folder.getName()) && !file.isHidden() && !file.getName().endsWith(".tmp")) {
                list.add(toLocalFileInfo(file));
            }
        }
    }

    private static FileInfo toLocalFileInfo(File file) {
        FileInfo info = new FileInfo();
        info.setName(file.getName());
        info.setPath(file.getPath());
        info.setVideo(isVideoName(file.getName()));
        Date modified = new Date(file.lastModified());
        info.setCreateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(modified));
        Calendar time = Calendar.getInstance();
        time.setTime(modified);
        info.setStartTime(time);
        info.setEndTime(time);
        File cameraFolder = file.getParentFile().getParentFile();
        info.setCameraType(cameraFolder != null && "RMedia".equals(cameraFolder.getName()) ? "1" : "0");
        info.setType(1);
        return info;
    }

    private static boolean isVideoName(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".avi") || lower.endsWith(".mp4") || lower.endsWith(".mov");
    }

    private static void descSortByCreateTime(List<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return b.getCreateTime().compareTo(a.getCreateTime());
            }
        });
    }

    /** 1 keeps the pictures, 2 the videos. */
    public static List<FileInfo> selectTypeList(List<FileInfo> list, int type) {
        List<FileInfo> selected = new ArrayList<>();
        if (list != null) {
            for (FileInfo info : list) {
                if (info.isVideo() == (type == 2)) {
                    selected.add(info);
                }
            }
        }
        return selected;
    }

    /** The file name of a video's cover in .thumbnail: its name without extension, its time, .jpg. */
    public static String getVideoThumbName(FileInfo info) {
        String name = info.getName();
        int dot = name.lastIndexOf('.');
        return (dot == -1 ? name : name.substring(0, dot)) + "_" + info.getCreateTime() + ".jpg";
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Where a device file of that camera (0 front, 1 rear) is downloaded to. */
    public static String getDownloadFilenameByName(int cameraType, String name) {
        BaseApplication app = BaseApplication.getApplication();
        return splicingFilePath(app.getAppName(), app.getUUID(), getMediaDirectory(String.valueOf(cameraType)), "Download")
                + File.separator + name;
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

    /** The camera's folder: RMedia for the rear camera ("1"), else FMedia. */
    public static String getMediaDirectory(String cameraType) {
        return "1".equals(cameraType) ? "RMedia" : "FMedia";
    }

    public static boolean bytesToFile(byte[] data, String path) {
        if (data == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Dbug.e("AppUtils", "bytesToFile " + e.getMessage());
            return false;
        }
    }

    /** Live stream levels: 0 = 320x240, 1 = 640x480, 2 = 1280x720. */
    private static final int[][] RTS_RESOLUTIONS = {{320, 240}, {640, 480}, {1280, 720}};
    private static final String[] RTS_LEVELS = {"0", "1", "2"};
    private static long lastClickTime;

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

    /** Whether the phone's network reaches the internet, where the update server is. */
    public static boolean checkNetworkIsAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The update server's path of a file of the given type (1: the app package) whose version
     * differs from the installed one, the text of latest_version when it is the same, or "" when
     * the server's version file can't be read.
     */
    public static String checkUpdateFilePath(Context context, int type) {
        String text = FTPClientUtil.getInstance().readText(Constants.Net.VERSION_JSON);
        if (text == null) {
            return "";
        }
        try {
            JSONObject entry = new JSONObject(text).getJSONObject(String.valueOf(type));
            if (entry.getString("version").equals(BaseApplication.getApplication().getAppVersion())) {
                return context.getString(R.string.latest_version);
            }
            return entry.getString("path");
        } catch (JSONException e) {
            Dbug.e("AppUtils", "version file: " + e.getMessage());
            return "";
        }
    }
}
