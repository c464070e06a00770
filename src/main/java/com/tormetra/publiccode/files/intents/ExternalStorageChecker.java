package com.tormetra.publiccode.files.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Intents that open a local file in another app, by its kind. The file is shared through the
 * app's FileProvider ("<pkg>.fileprovider") with read permission.
 */
public class ExternalStorageChecker {

    private static Intent view(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private static Intent viewByPath(File file, String mimeType) {
        Uri uri = Uri.parse(file.toString()).buildUpon().encodedAuthority("com.android.htmlfileprovider")
                .scheme("content").encodedPath(file.toString()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    public static Intent getImageFileIntent(Context context, File file) {
        return view(context, file, "image/*");
    }

    public static Intent getHtmlFileIntent(File file) {
        return viewByPath(file, "text/html");
    }

    public static Intent getPackageFileIntent(Context context, File file) {
        return view(context, file, "application/vnd.android.package-archive");
    }

    public static Intent getAudioFileIntent(Context context, File file) {
        return view(context, file, "audio/*");
    }

    public static Intent getVideoFileIntent(Context context, File file) {
        return view(context, file, "video/*");
    }

    public static Intent getPdfFileIntent(Context context, File file) {
        return view(context, file, "application/pdf");
    }

    public static Intent getWordFileIntent(Context context, File file) {
        return view(context, file, "application/msword");
    }

    public static Intent getExcelFileIntent(Context context, File file) {
        return view(context, file, "application/vnd.ms-excel");
    }

    public static Intent getPptFileIntent(Context context, File file) {
        return view(context, file, "application/vnd.ms-powerpoint");
    }

    public static Intent getAllFileIntent(File file) {
        return viewByPath(file, "application/*");
    }
}
