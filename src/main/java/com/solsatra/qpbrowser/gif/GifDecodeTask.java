/*
 * Decodes a GIF file into a Movie off the main thread, then hands it to a GifMovieView on the main
 * thread. The view is held weakly, so a pending decode doesn't keep a discarded view alive, and a
 * null result or a collected view is dropped.
 */
package com.solsatra.qpbrowser.gif;

import android.graphics.Movie;
import android.os.AsyncTask;

import com.solsatra.qpbrowser.view.GifMovieView;

import java.lang.ref.WeakReference;

public class GifDecodeTask extends AsyncTask<String, Movie, Movie> {
    private WeakReference     viewRef;

    public GifDecodeTask(GifMovieView gifView) {
        this.viewRef = new WeakReference(gifView);
    }

    @Override
    protected Movie doInBackground(String... param) {
        // The first parameter is the file path; decodeFile returns null when the file can't be
        // decoded.
        Movie      movie        = Movie.decodeFile(param[0]);
        String url=param[0];
        return movie;
    }

    @Override
    protected void onPostExecute(Movie movie) {
        if (null == viewRef) {
            return;
        }

        if (null == movie) {
            return;
        }

        // The view may have been collected while decoding ran.
        GifMovieView view = (GifMovieView) viewRef.get();
        if (null != view) {
            view.setMovie(movie);
        }
    }
}
