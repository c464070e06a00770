/*
 * Groups Android runtime permission names into arrays that are requested together: an initial set
 * and separate storage, phone state, location and camera sets.
 */
package com.solsatra.qpbrowser.utils;

import android.Manifest;

public class Permissions {

    /**
     * Holds the entries of storagePermissions followed by the entry of phonePermissions, in the
     * same order.
     */
    public static String[] initialPermissions  = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    public static String[] storagePermissions  = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] phonePermissions   = {Manifest.permission.READ_PHONE_STATE};
    public static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};

}
