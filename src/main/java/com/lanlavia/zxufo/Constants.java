/*
 * Shared constants for the drone app: command code strings, the drone's host and storage folders,
 * keys for passing a file type and for stored settings, and connection settings for the update
 * server. Udp takes DEVICE_HOST from here to reach the drone. All storage folders sit under
 * FILE_BASE, which is built once from the external storage directory when the class is loaded.
 */
package com.lanlavia.zxufo;

import android.os.Environment;

public class Constants {
    public static final String WIFI_PREFIX = "Wifi_Drone_";
    public static final String CMD_ADJUST_RESOU="0204";
    public static final String CMD_RECORD="0206";
    public static final String CMD_1080P="0207";
    public static final String CMD_TAKE_PHOTO2="0205";

    public static final String USER_CMD="2";

    /**
     * The drone's address: the setting device.host (a Java system property), by default the
     * address the drone has on its own Wi-Fi.
     */
    public static final String DEVICE_HOST = System.getProperty("device.host", "192.168.1.1");
    /**
     * Read from Environment once, at class load, so a later change of the storage directory is not
     * picked up.
     */
    public static final String FILE_BASE = Environment.getExternalStorageDirectory().getPath() + "/Wifi_Drone/ufouser";
    /**
     * FILE_PICTURE and FILE_VEDIO hold the same path, so pictures and videos share one folder.
     */
    public static final String FILE_PICTURE = FILE_BASE + "/Wifi_Drone/";

    public static final String FILE_VEDIO = FILE_BASE + "/Wifi_Drone/";
    public static final String FILE_DOWNLOAD = FILE_BASE + "/Wifi_Drone_SD/";
    public static final String FILE_THUMB = FILE_BASE + "/thumb/";

    /**
     * FILE_TYPE_BUNDLE is the key and the three ints are its values; they must stay distinct so a
     * reader can tell the file types apart.
     */
    public static class BundleKey{
        public static final String FILE_TYPE_BUNDLE = "file_type_bundle";
        public static final int FILE_TYPE_PICTURE = 0;
        public static final int FILE_TYPE_VEDIO = 1;
        public static final int FILE_TYPE_RECORD = 2;
    }

    /**
     * Each value is the stored name of a setting, so changing one stops old stored values from
     * being found under it.
     */
    public static class ShareKey{
        public static final String VERSION_RECORD = "version_record";
        public static final String SETTINGS_IS_720P = "settings_is_720p";
        public static final String SETTINGS_RIGHT_HAND_MODE = "settings_right_hand_mode";
        public static final String DOWNLOAD_FILES_RECORD = "download_files_record";
        public static final String CURRENT_SSID = "cur_dev_ssid";
        public static final String CURRENT_PWD = "cur_dev_pwd";
        public static final String SETTINGS_IS_AUTO_SAVE_PARAM = "settings_is_auto_save_param";
        public static final String TRIM_FRONT_BACK= "trim_front_back";
        public static final String TRIM_LEFT_RIGHT_CIRCLE= "trim_left_right_circle";
        public static final String TRIM_LEFT_RIGHT_SIDE= "trim_left_right_side";
    }

    public static class Net{
        /**
         * FTP connection settings, used together with DEFAULT_FTP_PORT and the VERSION_JSON file
         * name. The host is the setting update.host (a Java system property), by default the
         * update server's name.
         */
        public static final String FTP_HOST_NAME = System.getProperty("update.host", "cam.vendor.example");
        public static final String FTP_USER_NAME = "ftpuser@mail.example";
        public static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
        /**
         * 21 is the standard FTP control port.
         */
        public static final int DEFAULT_FTP_PORT = 21;
        public static final String VERSION_JSON = "version.json";
    }
}
