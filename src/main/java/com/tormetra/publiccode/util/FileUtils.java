/*
 * Renames a file given old and new path strings, rejecting empty names first.
 */
package com.tormetra.publiccode.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static boolean renameFile(String oldfileName, String newfileName){
        if(TextUtils.isEmpty(oldfileName)){
            return false;
        }
        if(TextUtils.isEmpty(newfileName)){
            return false;
        }

        File f = new File(oldfileName);
        File f1 = new File(newfileName);
        // The result of renameTo is dropped, so true only means both names were non-empty.
        f.renameTo(f1);
        return true;
    }
}
