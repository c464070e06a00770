package com.tormetra.publiccode.support.storage;

import android.os.Environment;

public class ExternalStorageChecker {

    /** True when external storage is mounted for reading and writing. */
    public static boolean canWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
