/*
 * Reads an APK file's package info through the app's PackageManager, so a downloaded file's
 * package name can be checked before it is installed.
 */
package com.garralia.sdk.bidding;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garralia.sdk.core.SdkManager;

import java.io.File;

/**
 * Reads the package name of a downloaded APK.
 */
public final class ApkParser {
    private final PackageInfo info;

    private ApkParser(PackageInfo info) {
        this.info = info;
    }

    public static ApkParser parse(File file) {
        // SdkManager must already hold the app context. getPackageArchiveInfo gives null for a
        // file it cannot read as a package.
        PackageManager pm = SdkManager.getAppContext().getPackageManager();
        return new ApkParser(pm.getPackageArchiveInfo(file.getAbsolutePath(), 0));
    }

    public boolean isValid() {
        return info != null;
    }

    public String getPackageName() throws PackageManager.NameNotFoundException {
        // The null info kept by parse turns into this checked exception, so check isValid first to
        // avoid it.
        if (info == null) {
            throw new PackageManager.NameNotFoundException("not an apk");
        }
        return info.packageName;
    }
}
