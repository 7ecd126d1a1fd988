package com.lanlavia.zxufo.utils;

import android.os.Environment;

/**
 * Free space on the phone's external storage.
 */
public class StorageUtil {

    /**
     * Counts the bytes this app may use, which can be fewer than the free bytes.
     */
    public static long getSdCardFreeBytes() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
