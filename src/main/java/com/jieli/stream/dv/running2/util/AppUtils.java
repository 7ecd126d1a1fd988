package com.jieli.stream.dv.running2.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.lanlavia.zxufo.BaseApplication;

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

    // ---- the file screens (ScanFileActivity2, SDcardFileActivity2, downloads) ----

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
}
