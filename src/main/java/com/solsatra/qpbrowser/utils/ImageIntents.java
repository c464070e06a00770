/*
 * Builds the intents used to pick or photograph an image for upload, and works out the file path
 * of the result afterwards. createCameraIntent records the target file both as a URI in
 * EXTRA_OUTPUT and as a raw path in a private extra. getResultPath later receives that same source
 * intent together with the returned data intent. It prefers the path resolved from the data
 * intent's URI when that file exists, and otherwise falls back to the output location recorded in
 * the source intent.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.download.FileUris;

import java.io.File;

public class ImageIntents
{
    private static final String EXTRA_FILE_PATH = "com.solsatra.qpbrowser.utils.ImageIntents.FILE_PATH";

    //选取文件器
    public static final Intent createImageChooser()
    {
        Intent intent =  new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // A null title lets the system show its default chooser title.
        return Intent.createChooser(intent, null);
    }

    //拍照的文件保存的目录
    public static final String getUploadDirectory()
    {
        String basePath = Environment.getExternalStorageDirectory().getPath();
        return basePath + "/UploadImage";
    }

    //创建
    public static final String createUploadFilePath()
    {
        String basePath = getUploadDirectory();
        // Names come from the current time in milliseconds, so two calls in the same millisecond
        // give the same path; the directory is not created here.
        String filePath = basePath + "/" + System.currentTimeMillis() + ".jpg";
        return filePath;
    }


    private static final boolean isFileExisting(String path)
    {
        // A null or empty path counts as missing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);

        if (f.exists()) {
            return true;
        }

        return false;
    }


    public static final String getResultPath(Context context, Intent sourceIntent, Intent dataIntent)
    {
        String ret = null;
        try {
            // For a gallery pick, the chosen item arrives in the data intent, and its resolved
            // path is returned only if that file exists.
            if (dataIntent != null) {
                Uri uri = dataIntent.getData();
                if (uri != null) {
                    ret = UriUtils.getPath(context, uri);

                }
                // A resolved path that does not exist stays in ret. It is returned unchanged
                // unless the source intent supplies a file: URI or a non-empty path extra that
                // overwrites it.
                if (isFileExisting(ret))
                    return ret;
            }

            if (sourceIntent != null) {
                Uri u = (Uri)sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (u != null) {
                    String scheme = u.getScheme();
                    // A file: URI is read directly. For a content: URI, such as the FileProvider URI
                    // that createCameraIntent puts here, the path stored beside it is used.
                    if (scheme != null && scheme.startsWith("file"))
                        ret = u.getPath();
                    else if (!TextUtils.isEmpty(sourceIntent.getStringExtra(EXTRA_FILE_PATH)))
                        ret = sourceIntent.getStringExtra(EXTRA_FILE_PATH);
                }

                if (!TextUtils.isEmpty(ret)) {
                    File file = new File(ret);
                    if ((!file.exists()) || (!file.isFile())) {
                        String.format("retrievePath file not found from sourceIntent path:%s", ret);
                    }
                }

            }
        } finally {
            // 检索结果描述（未输出）
            String log = "retrievePath(" + sourceIntent + "," + dataIntent + ") ret: " + ret;
        }



        // The result is null when neither intent yields a path.
        return ret;
    }

    public static final Intent createCameraIntent(Context mContext, String filePath)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getUri(mContext, new File(filePath)));
        // Keeping the raw path lets getResultPath recover the file when the output URI is not a
        // file: URI.
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return intent;
    }
}
