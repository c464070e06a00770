/*
 * Lists and deletes the images the app has saved, choosing between two storage modes from
 * ConfigPrefs.getStoragePermission. In any mode other than 2, images are found through the
 * MediaStore image table, and deletion removes both the file and its media row by id. In mode 2,
 * images sit in the app's own external files folder and are handled as plain files only.
 * listImages builds the ImageSys records that deleteImage and deleteImages later consume, and both
 * operations catch failures instead of throwing.
 */
package com.solsatra.qpbrowser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormetra.publiccode.bean.ImageSys;
import com.tormetra.publiccode.util.ConfigPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFiles {

    private static HashMap<String, String> IMAGE_EXTENSIONS = new HashMap<>();

    static {
        IMAGE_EXTENSIONS.put(".jpg", null);
        IMAGE_EXTENSIONS.put(".jpeg", null);
        IMAGE_EXTENSIONS.put(".png", null);
    }


    /**
     * 删除文件
     */
    public static void deleteImage(ImageSys image, Context context) {

        try {
            // Mode 2 files are not in the media database, so only the file is removed there. In
            // other modes the MediaStore row is also deleted by its _ID, so the listing query no
            // longer returns it.
            if (ConfigPrefs.getStoragePermission(context) != 2) {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                File file = new File(image.path);

                if (file.exists()) {
                    file.delete();
                }

                // image.id must hold the MediaStore _ID string that listImages set; records built
                // in mode 2 carry only a path.
                context.getContentResolver().delete(contentUri, MediaStore.MediaColumns._ID + " =? ", new String[]{image.id});
            } else {
                File file = new File(image.path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null path, is printed and ignored, and the caller gets no
            // signal.
            e.printStackTrace();
        }

    }

    /**
     * 删除文件
     */
    public static void deleteImages(List<ImageSys> images, Context context) {
        // Each image is deleted on its own; a failure on one does not stop the rest, because
        // deleteImage catches its own exceptions.
        for (int i = 0; i < images.size(); i++) {

            deleteImage(images.get(i), context);
        }

    }

    /**
     * 返回应用保存的图片列表
     */
    @SuppressLint("InlinedApi")
    public static List<ImageSys> listImages(Context context) {
        try {
            List<ImageSys> imageList = new ArrayList<>();
            // 模式 2 下图片存于应用专属目录，不经过媒体库
            if (ConfigPrefs.getStoragePermission(context) != 2) {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Only images in a bucket named after the app folder are kept, newest modification
                // first. The prefix check below then drops buckets with the same name that lie
                // outside the app directory.
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =? ";
                String[] selectionArgs = {AppConstants.appFolderName};
                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

                // A null projection returns all columns, which the getColumnIndex lookups below
                // depend on.
                Cursor cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, sortOrder);

                try {
                while (cursor.moveToNext()) {

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // If DATA is null for a row, the exception here reaches the outer catch, and
                    // the whole result becomes an empty list.
                    if (!path.startsWith(AppConstants.appDirPath)) {
                        continue;
                    }
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));

                    long dataModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                    // Width and height stay 0 on SDK versions below 17.
                    long width = 0l;
                    long height = 0l;
                    // 判断版本大于等于 17, 才可以通过宽高查询到图片的宽高

                    if (BrowserUtils.getSdkVersion() >= 17) {
                        width = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        height = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    }


                    ImageSys image = new ImageSys();
                    image.id = id;
                    image.width = width + "";
                    image.height = height + "";
                    image.path = path;
                    // Size is stored as whole kilobytes through integer division. For example,
                    // 1,536,000 bytes gives "1500KB", and anything under 1024 bytes gives "0KB".
                    image.size = size / 1024 + "KB";
                    image.dataModified = TimeFormatUtil.formatDateTime(dataModified) + "";
                    imageList.add(image);
                }
                } finally {
                    // The cursor is closed even when the loop throws, before the outer catch
                    // returns an empty list.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {

                String appFolderPath = context.getExternalFilesDir("") + File.separator + AppConstants.appFolderName;
                File filesDir = new File(appFolderPath);
                // listFiles returns null when the folder does not exist; the loop then throws, and
                // the catch below turns that into an empty list.
                File[] files = filesDir.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        continue;
                    }
                    // Only the path is filled in mode 2, and subdirectories are skipped; the order
                    // is whatever listFiles returns.
                    ImageSys imageEntity = new ImageSys();
                    imageEntity.path = file.getAbsolutePath();
                    imageList.add(imageEntity);
                }
            }

            return imageList;
        } catch (Exception e) {
            // Any failure yields an empty list, so callers cannot tell an error from having no
            // images.
            return new ArrayList<>();
        }
    }

}
