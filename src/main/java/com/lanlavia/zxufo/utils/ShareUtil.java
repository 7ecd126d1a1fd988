package com.lanlavia.zxufo.utils;

import android.content.Context;

public class ShareUtil {

    public static void setIsAutoSaveParam(Context context, boolean isAuto) {
        SPUtil.put(context, "settings_is_auto_save_param", isAuto);
    }

    public static boolean getIsAutoSaveParam(Context context) {
        // Auto-save defaults to on when never set.
        return (boolean) SPUtil.get(context, "settings_is_auto_save_param", true);
    }

    /**
     * The value is stored under the key "settings_right_hand_mode" even though it holds the
     * left-hand flag; reader and writer must keep the same key.
     */
    public static void setIsLeftHandMode(Context context, boolean isleft) {
        SPUtil.put(context, "settings_right_hand_mode", isleft);
    }

    public static boolean getIsLeftHandMode(Context context) {
        return (boolean) SPUtil.get(context, "settings_right_hand_mode", false);
    }

    public static void setReview720P(Context context, boolean is720P) {
        SPUtil.put(context, "settings_is_720p", is720P);
    }

    public static boolean getIsReview720P(Context context) {
        // Reviewing at 720P defaults to on when never set.
        return (boolean) SPUtil.get(context, "settings_is_720p", true);
    }

    public static final int TRIM_FRONT_BACK = 0; //前后
    public static final int TRIM_LEFT_RIGHT_CIRCLR = 1; //左右(转圈)
    public static final int TRIM_LEFT_RIGHT_SIDE = 2; //左右(侧飞)

    /**
     * Any key other than the three TRIM constants is ignored and nothing is stored.
     */
    public static void setTrimValue(Context context, int key, int value) {
        if (key == TRIM_FRONT_BACK){
            SPUtil.put(context, "trim_front_back", value);
        }
        else if (key == TRIM_LEFT_RIGHT_CIRCLR){
            SPUtil.put(context, "trim_left_right_circle", value);
        }
        else if (key == TRIM_LEFT_RIGHT_SIDE){
            SPUtil.put(context, "trim_left_right_side", value);
        }
    }

    /**
     * Resets all three trims to 10, the same default getTrimValue returns for an unset trim.
     */
    public static void clearTrimValue(Context context) {
        SPUtil.put(context, "trim_front_back", 10);
        SPUtil.put(context, "trim_left_right_circle", 10);
        SPUtil.put(context, "trim_left_right_side", 10);
    }

    /**
     * An unknown key falls back to the left-right side trim value rather than failing.
     */
    public static int getTrimValue(Context context, int key) {
        if (key == TRIM_FRONT_BACK){
            return (int) SPUtil.get(context, "trim_front_back", 10);
        }
        else if (key == TRIM_LEFT_RIGHT_CIRCLR){
            return (int) SPUtil.get(context, "trim_left_right_circle", 10);
        }
        else if (key == TRIM_LEFT_RIGHT_SIDE){
            return (int) SPUtil.get(context, "trim_left_right_side", 10);
        }

        return (int) SPUtil.get(context, "trim_left_right_side", 10);
    }

    /**
     * The SSID and password are stored as plain preference values and read back as empty strings
     * when unset.
     */
    public static void saveWifiSSID(Context context, String name) {
        SPUtil.put(context, "cur_dev_ssid", name);
    }

    public static void saveWifiPwd(Context context, String pwd) {
        SPUtil.put(context, "cur_dev_pwd", pwd);
    }

    public static String getWifiSSID(Context context) {
        return (String) SPUtil.get(context, "cur_dev_ssid", "");
    }

    public static String getWifiPwd(Context context) {
        return (String) SPUtil.get(context, "cur_dev_pwd", "");
    }

    public static void saveSDFilesRecords(Context context, String name) {
        SPUtil.put(context, "download_files_record", name);
    }

    public static String getSDFilesRecords(Context context) {
        return (String) SPUtil.get(context, "download_files_record", "");
    }

    /**
     * Defaults to false when never saved.
     */
    public static void saveV2Version(Context context, boolean is) {
        SPUtil.put(context, "version_record", is);
    }

    public static boolean getV2Version(Context context) {
        return (boolean) SPUtil.get(context, "version_record", false);
    }
}
