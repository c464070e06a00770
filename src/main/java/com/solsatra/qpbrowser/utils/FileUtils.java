/*
 * Static helpers for local files in the browser: creating and deleting paths, formatting byte
 * sizes, saving Base64 payloads, reading an APK archive's icon and label, saving icon PNGs,
 * unzipping archives and copying streams to disk. The core path is openFile, which lowercases a
 * file name and tests it against suffix arrays from resources in a fixed order; the first matching
 * group picks either an in-app screen or one of the getXxxIntent builders. Most builders pass the
 * file and a MIME type to FileUris.setIntentDataAndType. writeStreamToFile relies on
 * deleteRecursive and createDirectory to clear the target and prepare its parent.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tormetra.publiccode.filemanger.ui.activity.ZipRarFileActivity;
import com.tormetra.publiccode.txtredbook.main.TxtReaderHelper;
import com.tormetra.publiccode.txtredbook.ui.HwTxtPlayActivity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.VideoFullScreenPlayActivity;
import com.tc.lib.entity.DownloadEntity;

import app.download.FileUris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.adblockplus.libadblockplus.R;

public class FileUtils {

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The "#.00" pattern always prints two decimals but no leading zero below 1, so 0.5 formats as
     * ".50"; formatSizeMb adds the missing "0" itself.
     */
    static DecimalFormat sizeFormat = new DecimalFormat("#.00");
    static int kilobyte = 1024;
    /**
     * 1024 * 1024 = 1048576 bytes per megabyte.
     */
    static int megabyte = kilobyte * kilobyte;

    /**
     * Returns true on the first suffix the name ends with, and false for an empty array. The match
     * is case-sensitive, so openFile lowercases names before calling.
     */
    private static boolean endsWithAny(final String filename, final String[] suffixes) {
        for (final String suffix : suffixes) {
            if (filename.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for null and true as soon as anything already exists at the path, including a
     * plain file. Otherwise it returns the mkdirs result, which also creates missing parents.
     */
    public static boolean createDirectory(String path) {
        if (path == null) {
            return false;
        }

        File d = new File(path);
        if (d.exists()) {
            return true;
        }
        return d.mkdirs();
    }

    /**
     * Returns false for null or a missing path. Otherwise it deletes children depth-first, then
     * the path itself, and returns true whether or not each individual delete succeeded.
     */
    public static boolean deleteRecursive(String path) {
        if (path == null) {
            return false;
        }

        File f = new File(path);
        if (!f.exists()) {
            return false;
        }

        if (f.isDirectory()) {
            File[] gc = f.listFiles();
            for (int i = 0; i < gc.length; i++) {
                if (gc[i].isDirectory()) {
                    deleteRecursive(gc[i].getAbsolutePath());
                } else {
                    gc[i].delete();
                }
            }
        }
        // The directory goes last because File.delete fails on a directory that still has entries.
        f.delete();
        return true;
    }

    /**
     * Does nothing if the file is absent, and the delete result is discarded.
     */
    public static void deleteFile(String path, String filename) {
        File f = new File(path, filename);
        if (f.exists()) {
            f.delete();
        }
    }

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean fileExists(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    /**
     * @param mSize
     * @return <1为0.xx，>=1为2位有效小数
     */
    public static String formatSizeMb(long mSize) {
        String result;
        // Worked example: 524288 bytes gives 0.5, which formats as "0.50M". 1572864 gives 1.5,
        // which formats as "1.50M". 0 bytes gives "0.00M".
        double m = (mSize + 0.0) / megabyte;
        if (m < 1) {
            result = "0" + sizeFormat.format(m) + "M";
        } else {
            result = sizeFormat.format(m) + "M";
        }
        return result;
    }

    public static boolean saveBase64File(String data, String path) {
        // Drops everything up to and including the first comma, such as a data-URL header. With no
        // comma, indexOf returns -1, so the whole string is decoded.
        String substring = data.substring(data.indexOf(",") + 1);
        if (substring == null) return false;
        try {
            byte[] b = Base64.decode(substring, Base64.DEFAULT);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }
            // Try-with-resources closes the stream. Malformed Base64 (IllegalArgumentException) or
            // any I/O failure lands in the catch and returns false.
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(b);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Drawable getApkIcon(final Context context, final String apkPath) {
        final PackageManager pm = context.getPackageManager();
        // Parses an APK that need not be installed. Returns null when the archive can't be read.
        final PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            final ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon resolve the icon from that
            // file. If loading runs out of memory, the method returns null.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (final OutOfMemoryError e) {
                e.toString();
            }
        }
        return null;
    }

    /**
     * Same archive parsing as getApkIcon, but returns the application label, or null when the
     * archive can't be parsed.
     */
    public static String getApkLabel(final Context context, final String apkPath) {
        final PackageManager pm = context.getPackageManager();
        final PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            final ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            final String appName = pm.getApplicationLabel(appInfo).toString();
            return appName;
        }
        return null;
    }

    public static Intent getApkInstallIntent(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        FileUris.setIntentDataAndType(context,intent, "application/" + "vnd.android.package-archive", file, false);
        return intent;
    }

    public static Intent getAudioIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Audio and video intents use CLEAR_TOP rather than NEW_TASK and carry "oneshot" and
        // "configchange" extras set to 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileUris.setIntentDataAndType(context,intent, "audio/*", file, false);
        return intent;
    }

    public static Intent getExcelIntent(Context context, File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUris.setIntentDataAndType(context,intent, "application/vnd.ms-excel", file, false);
        return intent;
    }

    public static Intent getAnyFileIntent(File file) {
        // The file's MIME type by its ending, shared through the app's FileProvider.
        String name = file.getName().toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the application context rather than a caller's, which is why this builder takes no
        // Context parameter.
        FileUris.setIntentDataAndType(BrowserApplication.appContext, intent, type != null ? type : "*/*", file, false);
        return intent;
    }

    public static Intent getTextHtmlIntent(File file) {
        // A web page opens in this browser.
        Intent intent = new Intent(BrowserApplication.appContext, BrowserActivity.class);
        // SINGLE_TOP reuses a BrowserActivity already at the top of the task instead of stacking
        // another one; the page arrives in the "url" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", "file://" + file.getPath());
        return intent;
    }

    public static Intent getImageIntent(Context context, File file) {
        Intent pictureIntent = new Intent("android.intent.action.VIEW");
        pictureIntent.addCategory("android.intent.category.DEFAULT");
        pictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUris.setIntentDataAndType(context, pictureIntent, "image/*", file, false);
        return pictureIntent;
    }

    public static Intent getPptIntent(Context context, File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUris.setIntentDataAndType(context, intent, "application/vnd.ms-powerpoint", file, false);
        return intent;
    }

    public static Intent getPdfIntent(Context context, File file) {
        Intent pdfIntent = new Intent("android.intent.action.VIEW");
        pdfIntent.addCategory("android.intent.category.DEFAULT");
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUris.setIntentDataAndType(context, pdfIntent, "application/pdf", file, false);
        return pdfIntent;
    }

    public static Intent getVideoIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileUris.setIntentDataAndType(context, intent, "video/*", file, false);
        return intent;
    }

    public static Intent getWordIntent(Context context, File file) {
        Intent wordIntent = new Intent("android.intent.action.VIEW");
        wordIntent.addCategory("android.intent.category.DEFAULT");
        wordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUris.setIntentDataAndType(context, wordIntent, "application/msword", file, false);
        return wordIntent;
    }

    public static void installApk(Context context, File file) {
        // Returns silently when the file is missing.
        if (!file.exists()) return;

        Intent install1 = new Intent(Intent.ACTION_VIEW);

        install1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            install1.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install1.setDataAndType(Uri.parse("file://" + file.toString()),"application/vnd.android.package-archive");
        }
        DeviceUtils.startActivitySafely(context, install1);
    }

    /**
     * Checks run in a fixed order and the first matching suffix group wins, so a suffix listed in
     * two arrays goes to the earlier branch. Names matching no group go to getAnyFileIntent. Any
     * exception in the chain shows the R.string.FileUtils_TYPE toast.
     */
    public static void openFile(Context context, File file, DownloadEntity downloadEntity) {
        try {
            String str = file.getName().toLowerCase();
            if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingImage))) {
                DeviceUtils.startActivitySafely(context, getImageIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingWebText))) {
                DeviceUtils.startActivitySafely(context, getTextHtmlIntent(file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingPackage))) {
                DeviceUtils.startActivitySafely(context, getApkInstallIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingAudio))) {
                DeviceUtils.startActivitySafely(context, getAudioIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingVideo))) {
                try {
                    VideoFullScreenPlayActivity.startFromDownloadEntity(context, downloadEntity, file.getAbsolutePath());
                } catch (Exception e) {
                    DeviceUtils.startActivitySafely(context, getVideoIntent(context, file));
                    e.printStackTrace();
                }

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingText))) {
                // The reader is prepared before the existence check. The activity starts only if
                // the path is non-empty and the file is still present; otherwise a short toast is
                // shown.
                TxtReaderHelper.prepare(context, Boolean.FALSE);
                String path = file.getPath();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    HwTxtPlayActivity.start(context, path);
                } else
                    Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingPdf))) {
                DeviceUtils.startActivitySafely(context, getPdfIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingWord))) {
                DeviceUtils.startActivitySafely(context, getWordIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingExcel))) {
                DeviceUtils.startActivitySafely(context, getExcelIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingPPT))) {
                DeviceUtils.startActivitySafely(context, getPptIntent(context, file));

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.ZipOrRaRPackage))) {
                // Archives go to ZipRarFileActivity with the absolute path and the lowercased
                // name. This one starts through context.startActivity directly, so a failure lands
                // in the outer catch.
                Intent it2 = new Intent(context, ZipRarFileActivity.class);

                it2.putExtra("zipRarFilePath", file.getAbsolutePath());
                it2.putExtra("zipRarFileName", str);
                context.startActivity(it2);

            } else if (endsWithAny(str, context.getResources().getStringArray(R.array.fileEndingBrowser))) {
                // Builds the same intent as getTextHtmlIntent, but with the caller's context
                // instead of the application context.
                Intent pdfIntentLocal = new Intent(context, BrowserActivity.class);
                pdfIntentLocal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pdfIntentLocal.putExtra("url", "file://" + file.getPath());
                pdfIntentLocal.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DeviceUtils.startActivitySafely(context, pdfIntentLocal);
            } else {
                DeviceUtils.startActivitySafely(context, getAnyFileIntent(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,
                    context.getString(R.string.FileUtils_TYPE), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void saveIcon(Context context, String filename, Bitmap icon) {
        FileOutputStream fos;
        // getDir with mode 0 (MODE_PRIVATE) creates or opens the app-private "icons" directory;
        // the file is saved there as filename.png.
        File dir = context.getDir("icons", 0);
        try {
            File fileImg = new File(dir, filename + ".png");
            fileImg.createNewFile();
            fos = new FileOutputStream(fileImg);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The output path is built by string concatenation, so descDir must end with a separator:
     * "/x/out/" + "a/b.txt" gives "/x/out/a/b.txt". The callback receives null only after every
     * entry has been processed. An IOException propagates to the caller and the callback is
     * skipped.
     */
    public static void unzipFile(File file, String descDir, ResultCallback unzipCallback)
            throws IOException {
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        try (ZipFile zip = new ZipFile(file)) {
        for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            InputStream in = zip.getInputStream(entry);
            // Any asterisk in the joined path is replaced with a slash.
            String outPath = (descDir + zipEntryName).replaceAll("\\*", "/");
            // skip entries whose path would leave the target directory
            if (!new File(outPath).getCanonicalPath().startsWith(pathFile.getCanonicalPath() + File.separator)) {
                in.close();
                continue;
            }
            // 判断路径是否存在,不存在则创建文件路径
            File pathFileTmp = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if (!pathFileTmp.exists()) {
                pathFileTmp.mkdirs();
            }
            // 判断文件全路径是否为文件夹,如果是上面已经上传,不需要解压
            if (new File(outPath).isDirectory()) {
                in.close();
                continue;
            }
            // A Java 9 try-with-resources on the existing stream closes both the entry stream and
            // the output, even if the copy fails.
            try (in; OutputStream out = new FileOutputStream(outPath)) {
            byte[] buf1 = new byte[1024];
            int len;
            while ((len = in.read(buf1)) > 0) {
                out.write(buf1, 0, len);
            }
            }
        }
        }
        if (null != unzipCallback) {
            unzipCallback.onResult(null);
        }
    }

    /**
     * Returns false for a null or empty path. The input stream is read to its end but not closed
     * here.
     */
    public static boolean writeStreamToFile(final String pathName, InputStream ipStream) {
        if (null == pathName || pathName.length() < 1) {
            return false;
        }

        boolean rslt = true;
        try {
            File f = new File(pathName);
            if (f.exists()) {
                // Whatever already exists at the path, a file or a whole directory tree, is
                // removed first. If deleteRecursive returns false, the method ends with false.
                rslt = deleteRecursive(pathName);
            }

            if (rslt) {
                // The parent is the text before the last "/". A path with no "/" makes
                // substring(0, -1) throw, and the catch turns that into false.
                int buf = pathName.lastIndexOf("/");
                rslt = rslt && createDirectory(pathName.substring(0, buf));
                // The chained && stops at the first step that fails, so no file is created if the
                // parent can't be made.
                rslt = rslt && f.createNewFile();

                if (rslt) {
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                    byte[] t = new byte[1024];
                    int l = ipStream.read(t);
                    // Copies in 1024-byte chunks until read returns -1.
                    for (; -1 != l; ) {
                        fos.write(t, 0, l);
                        l = ipStream.read(t);
                    }
                    fos.flush();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            rslt = false;
        }

        return rslt;
    }

}
