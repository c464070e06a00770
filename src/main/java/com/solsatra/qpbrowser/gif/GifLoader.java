/*
 * A single process-wide loader, lazily created by getInstance, that clears a GifMovieView and
 * starts one GifDecodeTask per request.
 */
package com.solsatra.qpbrowser.gif;

import com.solsatra.qpbrowser.view.GifMovieView;

public class GifLoader {
    private static GifLoader instance;

    private GifLoader() {

    }

    public static GifLoader getInstance() {
        if (null == instance) {
            instance = new GifLoader();
        }
        return instance;
    }

    public void loadGif(GifMovieView gifMovieView, String url) {
        if (canLoad(gifMovieView)) {
            // The url tag is replaced by the task tag below, and setMovie(null) clears the old
            // image while the new file decodes.
            gifMovieView.setTag(url);
            gifMovieView.setMovie(null);

            GifDecodeTask decodeTask = new GifDecodeTask(gifMovieView);
            gifMovieView.setTag(decodeTask);
            decodeTask.execute(new String[] { url });
        }
    }

    public boolean canLoad(GifMovieView gifMovieView) {

        // Returns true for every view, so each call starts a decode.
        return true;
    }
}
