/*
 * Static getters and setters for app settings, each reading or writing one ShareKey entry through
 * SPUtil, with a fixed default for reads. Each getter casts SPUtil's result to the expected type,
 * so a key must be written with the matching setter's type or the cast fails. Trim values are
 * chosen by the three TRIM_ constants, and clearTrimValue writes the same 10 that reads return
 * when nothing is stored.
 */
package com.lanlavia.zxufo.utils;

import android.content.Context;

import com.lanlavia.zxufo.Constants.ShareKey;

public class ShareUtil {

    public static void setIsAutoSaveParam(Context context, boolean isAuto) {
        SPUtil.put(context, ShareKey.SETTINGS_IS_AUTO_SAVE_PARAM, isAuto);
    }

    public static boolean getIsAutoSaveParam(Context context) {
        // Defaults to true when the setting was never saved, so auto-save is on by default.
        return (boolean) SPUtil.get(context, ShareKey.SETTINGS_IS_AUTO_SAVE_PARAM, true);
    }

    public static void setIsLeftHandMode(Context context, boolean isleft) {
        SPUtil.put(context, ShareKey.SETTINGS_RIGHT_HAND_MODE, isleft);
    }

    public static boolean getIsLeftHandMode(Context context) {
        // Reads the same key setIsLeftHandMode writes; defaults to false.
        return (boolean) SPUtil.get(context, ShareKey.SETTINGS_RIGHT_HAND_MODE, false);
    }

    public static void setReview720P(Context context, boolean is720P) {
        SPUtil.put(context, ShareKey.SETTINGS_IS_720P, is720P);
    }

    public static boolean getIsReview720P(Context context) {
        return (boolean) SPUtil.get(context, ShareKey.SETTINGS_IS_720P, true);
    }

    /**
     * Selectors passed to setTrimValue and getTrimValue, not stored values; each maps to its own
     * ShareKey.
     */
    public static final int TRIM_FRONT_BACK = 0; //前后
    public static final int TRIM_LEFT_RIGHT_CIRCLE = 1; //左右(转圈)
    public static final int TRIM_LEFT_RIGHT_SIDE = 2; //左右(侧飞)

    /**
     * A key other than the three constants is ignored and nothing is written.
     */
    public static void setTrimValue(Context context, int key, int value) {
        if (key == TRIM_FRONT_BACK){
            SPUtil.put(context, ShareKey.TRIM_FRONT_BACK, value);
        }
        else if (key == TRIM_LEFT_RIGHT_CIRCLE){
            SPUtil.put(context, ShareKey.TRIM_LEFT_RIGHT_CIRCLE, value);
        }
        else if (key == TRIM_LEFT_RIGHT_SIDE){
            SPUtil.put(context, ShareKey.TRIM_LEFT_RIGHT_SIDE, value);
        }
    }

    public static void clearTrimValue(Context context) {
        // Writes 10, the same default getTrimValue uses, so a cleared value reads like one never
        // set.
        SPUtil.put(context, ShareKey.TRIM_FRONT_BACK, 10);
        SPUtil.put(context, ShareKey.TRIM_LEFT_RIGHT_CIRCLE, 10);
        SPUtil.put(context, ShareKey.TRIM_LEFT_RIGHT_SIDE, 10);
    }

    public static int getTrimValue(Context context, int key) {
        if (key == TRIM_FRONT_BACK){
            return (int) SPUtil.get(context, ShareKey.TRIM_FRONT_BACK, 10);
        }
        else if (key == TRIM_LEFT_RIGHT_CIRCLE){
            return (int) SPUtil.get(context, ShareKey.TRIM_LEFT_RIGHT_CIRCLE, 10);
        }
        else if (key == TRIM_LEFT_RIGHT_SIDE){
            return (int) SPUtil.get(context, ShareKey.TRIM_LEFT_RIGHT_SIDE, 10);
        }

        // Any other key falls back to the TRIM_LEFT_RIGHT_SIDE entry, e.g. getTrimValue(context,
        // 5) returns that stored value or 10.
        return (int) SPUtil.get(context, ShareKey.TRIM_LEFT_RIGHT_SIDE, 10);
    }

    public static void saveWifiSSID(Context context, String name) {
        SPUtil.put(context, ShareKey.CURRENT_SSID, name);
    }

    public static void saveWifiPwd(Context context, String pwd) {
        SPUtil.put(context, ShareKey.CURRENT_PWD, pwd);
    }

    public static String getWifiSSID(Context context) {
        // Returns an empty string, not null, when no SSID is stored.
        return (String) SPUtil.get(context, ShareKey.CURRENT_SSID, "");
    }

    public static String getWifiPwd(Context context) {
        return (String) SPUtil.get(context, ShareKey.CURRENT_PWD, "");
    }

    public static void saveSDFilesRecords(Context context, String name) {
        SPUtil.put(context, ShareKey.DOWNLOAD_FILES_RECORD, name);
    }

    public static String getSDFilesRecords(Context context) {
        return (String) SPUtil.get(context, ShareKey.DOWNLOAD_FILES_RECORD, "");
    }

    public static void saveV2Version(Context context, boolean is) {
        SPUtil.put(context, ShareKey.VERSION_RECORD, is);
    }

    public static boolean getV2Version(Context context) {
        return (boolean) SPUtil.get(context, ShareKey.VERSION_RECORD, false);
    }
}
