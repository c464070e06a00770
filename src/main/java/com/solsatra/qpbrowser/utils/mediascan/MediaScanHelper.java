/*
 * Asks the system to index a newly written file so it appears in media queries. It sends the
 * legacy scan broadcast and also requests a MediaScannerConnection scan of the same path.
 */
package com.solsatra.qpbrowser.utils.mediascan;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.solsatra.qpbrowser.utils.AppConstants;

public class MediaScanHelper {


    public static void notifyMediaScanner(final Context context, final String fileName) {

        int sdkVersion = AppConstants.sdkVersion;

        scanFile(context, fileName);
    }

    private static void scanFile(Context context, String fileName) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));

        MediaScannerConnection.scanFile(context, new String[]{fileName}, null, null);
    }
}
