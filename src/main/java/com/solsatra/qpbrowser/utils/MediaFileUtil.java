/*
 * Saves images and other remote content to local files, reporting image progress through a
 * MessageDispatcher, and configures the m3u8 video downloader. downloadImage sends a begin
 * message, then either decodes a base64 data URL on the caller's thread or fetches the URL on a
 * new thread, ending with a success message carrying a UrlEntity2 or an error message.
 * getImageExtension reads a saved file's leading bytes and lets downloadImage correct a misnamed
 * download. The remaining helpers map stored video records to VideoTaskItem and classify paths by
 * case-sensitive extension checks.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.Message;

import app.database.DownloadStore;
import app.download.DownloadEnv;
import com.media.cache.VideoDownloadConfig;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.entity.UrlEntity2;
import com.solsatra.qpbrowser.entity.VideoDownloadEntity;
import com.solsatra.qpbrowser.share.MessageDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

public class MediaFileUtil {

    /**
     * A null dispatcher makes this a no-op with no message sent. The entity's referrer is the
     * image URL and its url field is just the last path segment, so "/sdcard/x/a.png" becomes
     * "a.png"; that name is what the success message carries.
     */
    public static void downloadImage(final MessageDispatcher dispatcher, final String referer, final String url, final String path) {
        if (dispatcher == null)
            return;

        dispatcher.sendEmpty(R.integer.MSG_WHAT_BEGIN_DOWNLOAD);

        final UrlEntity2 urlEntity = new UrlEntity2();
        urlEntity.setReferrer(url);
        urlEntity.setUrl(path.substring(path.lastIndexOf("/") + 1));

        // Base64 data URLs are saved on the calling thread. A failed save sends the error message.
        if (url.startsWith("data:image/jpeg;base64") || url.startsWith("data:image/png;base64") || url.startsWith("data:image/jpg;base64")) {

            if (FileUtils.saveBase64File(url, path)) {
                Message msg = new Message();
                msg.what = R.integer.MSG_WHAT_DOWNLOAD_SUCCESS;
                msg.obj = urlEntity;
                dispatcher.sendMessage(msg);
            } else {
                dispatcher.sendEmpty(R.integer.MSG_WHAT_DOWNLOAD_ERROR);
            }

        } else {
            // Every other URL, including data URLs of other image types, is fetched on a fresh
            // thread per call, and its messages are sent from that thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Gives the worker thread a Looper; loop() is not started here, so no messages
                    // are processed on this thread.
                    Looper.prepare();

                    InputStream inputStream = null;
                    try {
                        // Streams the response into path with the given referer; any exception
                        // here or in the host check below sends the error message instead of
                        // success.
                        inputStream = ByteArrayUtils.openStream(url, referer);
                        FileUtils.writeStreamToFile(path, inputStream);

                        // For this host, the saved file's content is checked. If its extension
                        // doesn't match, the file is deleted, fetched again under a random name in
                        // appDirPath and scanned for the media store; the success message names
                        // that file.
                        if (url.contains("bdimg.com")) {
                            // The extension comes back without a dot, so the endsWith test
                            // compares against e.g. "png"; a file named "a.jpg" that holds PNG
                            // bytes fails it.
                            String extensionName = getImageExtension(path);
                            if (!path.endsWith(extensionName)) {
                                (new File(path)).delete();
                                String pathImage = AppConstants.appDirPath + UUID.randomUUID().toString() + "." + extensionName;
                                InputStream inputStreamTemp = ByteArrayUtils.openStream(url, referer);
                                FileUtils.writeStreamToFile(pathImage, inputStreamTemp);
                                // Only the refetched file is handed to the media scanner; a file
                                // kept at the original path is not scanned here.
                                MediaScannerConnection.scanFile(BrowserApplication.appContext, new String[]{pathImage}, null, null);
                                urlEntity.setUrl(pathImage.substring(pathImage.lastIndexOf("/") + 1));
                            }
                        }


                        Message msg = new Message();
                        msg.what = R.integer.MSG_WHAT_DOWNLOAD_SUCCESS;
                        msg.obj = urlEntity;
                        dispatcher.sendMessage(msg);
                    } catch (Exception e) {
                        dispatcher.sendEmpty(R.integer.MSG_WHAT_DOWNLOAD_ERROR);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 下载url内容并保存至files目录
     */
    public static void saveToFilesDir(final Context context, final String url, final String fileName) {
        // Runs on a new thread and reports nothing: failures are only printed, and the caller gets
        // no signal when the file is ready.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();

                InputStream inputStream = null;
                try {
                    // The file under the app's internal files directory is deleted before
                    // fetching, so a failed fetch leaves no old copy under that name.
                    String filePath = context.getFilesDir() + File.separator + fileName;
                    (new File(filePath)).delete();
                    inputStream = ByteArrayUtils.openStream(url, null);
                    FileUtils.writeStreamToFile(filePath, inputStream);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * VideoDownloadEntity转VideoTaskItem
     */
    public static VideoTaskItem toVideoTaskItem(VideoDownloadEntity videoDownloadEntity) {
        // Status 4 maps to task state 5 with the stored file size as the downloaded size; any
        // other status maps to task state 7 and marks the item paused. The name, createTime as the
        // first timestamp, lastTimestamp as the download time and the orientation are passed
        // across by setter.
        VideoTaskItem videoTaskItem = new VideoTaskItem(videoDownloadEntity.getOriginalUrl(), 1);
        if (videoDownloadEntity.getStatus() == 4) {
            videoTaskItem.setTaskState(5);
            videoTaskItem.setDownloadSize(videoDownloadEntity.getFileSize());
        } else {
            videoTaskItem.setTaskState(7);
            videoTaskItem.setIfPause(1);
        }

        videoTaskItem.setFileName(videoDownloadEntity.getName());
        videoTaskItem.setFirstTimestamp(videoDownloadEntity.getCreateTime());
        videoTaskItem.setDownloadTime(videoDownloadEntity.getLastTimestamp());
        videoTaskItem.setFullScreenOrientation(videoDownloadEntity.getFullScreenOrientation());
        return videoTaskItem;
    }

    /**
     * Case-sensitive, so "A.APK" is not matched; the other endsWith checks here behave the same
     * way.
     */
    public static boolean isApkFile(String filePath) {
        if (filePath.endsWith(".apk")) {
            return true;
        }
        return false;
    }

    public static boolean isAudioFile(String filePath) {
        if (filePath.endsWith(".mp3") || filePath.endsWith(".wma")) {
            return true;
        }
        return false;
    }

    public static boolean isArchiveFile(String filePath) {
        if (filePath.endsWith(".zip") || filePath.endsWith(".rar")) {
            return true;
        }
        return false;
    }

    /**
     * Uses contains rather than endsWith, so "a.mp3?x=1" matches here but not in isAudioFile.
     */
    public static boolean containsAudioExt(String filePath) {
        if (filePath.contains(".mp3") || filePath.contains(".wma")) {
            return true;
        }
        return false;
    }

    /**
     * Substring tests as in containsAudioExt; unlike isVideoFile this list also includes ".m3u8",
     * and ".rm" also matches any path containing ".rmvb".
     */
    public static boolean containsVideoExt(String filePath) {
        if (filePath.contains(".mp4") ||
                filePath.contains(".avi") || filePath.contains(".rmvb")
                || filePath.contains(".rm")
                || filePath.contains(".3gp") || filePath.contains(".f4v")
                || filePath.contains(".mkv") || filePath.contains(".wmv")
                || filePath.contains(".mov") || filePath.contains(".webm")
                || filePath.contains(".flv") || filePath.contains(".swf")
                || filePath.contains(".m3u8")) {
            return true;
        }
        return false;
    }

    public static boolean isDocumentFile(String filePath) {
        if (filePath.endsWith(".txt") || filePath.endsWith(".pdf")
                || filePath.endsWith(".xls") || filePath.endsWith(".xlsx")
                || filePath.endsWith(".ppt") || filePath.endsWith(".pptx")
                || filePath.endsWith(".doc") || filePath.endsWith("docx")) {
            return true;
        }
        return false;
    }

    /**
     * Returns "gif", "png" or "jpg", without a leading dot. A file shorter than 10 bytes, a read
     * returning fewer than 10 bytes, or any open or read error gives "jpg".
     */
    public static String getImageExtension(final String filePath) {
        byte[] b = new byte[10];

        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int count = in.read(b);
            in.close();
            if (count != b.length) {
                return "jpg";
            }
        } catch (Exception e) {
            return "jpg";
        }

        byte b0 = b[0];
        byte b1 = b[1];
        byte b2 = b[2];
        byte b3 = b[3];
        byte b6 = b[6];
        byte b7 = b[7];
        byte b8 = b[8];
        byte b9 = b[9];

        // GIF files begin with the letters GIF, and the PNG signature has "PNG" at offsets 1 to 3
        // after one leading byte; anything else, including JPEG and WebP, falls through to "jpg".
        if (b0 == (byte) 'G' && b1 == (byte) 'I' && b2 == (byte) 'F') {
            return "gif";
        } else if (b1 == (byte) 'P' && b2 == (byte) 'N' && b3 == (byte) 'G') {
            return "png";
        } else {
            return "jpg";
        }
    }

    /**
     * The endsWith counterpart of containsVideoExt, without ".m3u8".
     */
    public static boolean isVideoFile(String filePath) {
        if (filePath.endsWith(".mp4") ||
                filePath.endsWith(".avi") || filePath.endsWith(".rmvb")
                || filePath.endsWith(".rm")
                || filePath.endsWith(".3gp") || filePath.endsWith(".f4v")
                || filePath.endsWith(".mkv") || filePath.endsWith(".wmv")
                || filePath.endsWith(".mov") || filePath.endsWith(".webm")
                || filePath.endsWith(".flv") || filePath.endsWith(".swf")) {
            return true;
        }
        return false;
    }

    /**
     * 初始化m3u8下载器
     */
    public static void startM3u8Download(DownloadStore downloadStore) {
        // If both lookups below fail, dir stays empty and the cache root becomes "/m3u8Downloader"
        // at the filesystem root.
        String dir = "";
        try {
            // With no custom directory the path is the external storage root, appFolderName and
            // the host's package name, with a trailing separator; otherwise the host's own
            // download directory is used.
            if (DownloadEnv.getInstance().getHost().getCustomDir() == null) {
                dir = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + DownloadEnv.getInstance().getHost().getPackageName() + File.separator;
            } else {
                dir = DownloadEnv.getInstance().getHost().getDownloadDir();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the app config is initialized and the same directory lookup is tried once
            // more.
            BrowserUtils.initAppConfig(BrowserApplication.getInstance());
            try {
                if (DownloadEnv.getInstance().getHost().getCustomDir() == null) {
                    dir = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + DownloadEnv.getInstance().getHost().getPackageName() + File.separator;
                } else {
                    dir = DownloadEnv.getInstance().getHost().getDownloadDir();
                }

            } catch (Exception e) {
                ex.printStackTrace();
            }
        }
        try {
            // Created when missing; the mkdirs result is not checked, and setCacheRoot receives
            // the File either way.
            File file = new File(dir + "/" + "m3u8" + "Downloader");
            if (!file.exists()) {
                file.mkdirs();
            }

            final VideoDownloadManager.Build build = new VideoDownloadManager.Build(BrowserApplication.getInstance());
            build.setCacheRoot(file);
            build.setUrlRedirect(false);
            // The timeout values go to the library as given; at most three tasks run at once,
            // redirects are not followed and certificate errors are not ignored.
            build.setTimeOut(30000, 30000, 60000);
            build.setConcurrentCount(3);
            build.setIgnoreAllCertErrors(false);

            final VideoDownloadConfig config = build.buildConfig();

            VideoDownloadManager.getInstance().initConfig(config);

            // The stored video list is edited only when a store is given; passing null configures
            // the downloader alone.
            if (downloadStore != null) {
                DownloadUtilKt.editDownloadVideoList(downloadStore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
