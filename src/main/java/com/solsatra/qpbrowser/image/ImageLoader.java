package com.solsatra.qpbrowser.image;

import android.widget.ImageView;

/**
 * Lazily created singleton, with no locking around creation, like GifLoader.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        if (null == instance) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Decodes the local image at path off the UI thread: mode 1 at full size, any other mode at a
     * quarter per side. The view is tagged with the path first, because ImageLoadTask applies its
     * result only to a view still tagged so.
     */
    public void display(ImageView view, String path, int mode) {
        view.setTag(path);
        new ImageLoadTask(view, mode).load(path);
    }
}
