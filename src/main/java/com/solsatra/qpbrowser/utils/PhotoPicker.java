package com.solsatra.qpbrowser.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;

import app.download.FileUris;

public class PhotoPicker {

    /**
     * Opens the system crop screen on src, framed like the screen, and has it write the result as
     * a PNG to AppConstants.tempImagePath; the caller reads that file in onActivityResult for
     * requestCode. Throws when no app can crop.
     */
    public static void pickImage(Activity activity, File src, int requestCode) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(FileUris.getUri(activity, src), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", dm.widthPixels);
        intent.putExtra("aspectY", dm.heightPixels);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getUri(activity, new File(AppConstants.tempImagePath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        activity.startActivityForResult(intent, requestCode);
    }
}
