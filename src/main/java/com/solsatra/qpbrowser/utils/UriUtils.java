/*
 * Resolves a URI to a file path: file URIs give their path directly, content URIs are looked up
 * through the content resolver's DATA column, and any other scheme gives null.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind a file: or content: URI; null when the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the first row is read, and a missing DATA column or a query that throws
                // falls through to the null at the end.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after the return inside the try as well, so the cursor is closed on every
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
