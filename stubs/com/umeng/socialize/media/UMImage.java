// Stand-in for the Umeng share SDK, which no registry serves: the members the code calls; nothing is shared.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a drawable, a file, a bitmap or a URL. */
public class UMImage {
    public UMImage(Context context, int drawableId) {
    }

    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }
}
