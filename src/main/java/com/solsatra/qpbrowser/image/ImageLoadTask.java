package com.solsatra.qpbrowser.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solsatra.qpbrowser.BrowserApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<String, Movie, Bitmap> {
    /**
     * Weak, so a pending task does not keep the ImageView alive; once the view is collected the
     * result is dropped.
     */
    private WeakReference targetRef;
    private int sizeMode;
    private String path;
    public ImageLoadTask(ImageView view, int mode) {
        targetRef = new WeakReference(view);
        sizeMode = mode;
    }
    private Bitmap decodeAsset(String name) throws IOException {
        InputStream in = BrowserApplication.getInstance().getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
    private Bitmap decodeFile(String filePath) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(filePath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inTempStorage = new byte[100 * 1024];
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                // Mode 1 decodes at full size; any other mode requests subsampling by 6 in each
                // dimension, and RGB_565 uses half the memory per pixel of ARGB_8888.
                if (sizeMode == 1) {
                    opts.inSampleSize = 1;
                } else {
                    opts.inSampleSize = 6;
                }
                opts.inInputShareable = true;
                try {
                    return BitmapFactory.decodeStream(fis, null, opts);
                } finally {
                    fis.close();
                }
            } else {
                // A missing file yields the default icon rather than null.
                return decodeAsset("default.ico");
            }
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    protected Bitmap doInBackground(String... urls) {
        String res = urls[0];
        Bitmap img = null;
        try {
            if (res.startsWith("assets://")) {
                String assetPath = res.substring(9, res.length());
                img = decodeAsset(assetPath);
            } else if (res.startsWith("file://")) {
                img = decodeFile(res.substring(7, res.length()));
            } else {
                img = decodeFile(res);
            }
            if (img == null) {
                img = decodeAsset("default.ico");
            }
        } catch (Exception e) {
            try {
                img = decodeAsset("default.ico");
            } catch (IOException e1) {
            }
        }
        return img;
    }
    public void load(String... results) {
        // Set before execute because onPostExecute compares the view tag against it.
        path = results[0];
        execute(results);
    }
    @Override
    protected void onPostExecute(Bitmap b) {
        if (targetRef != null && b != null) {
            ImageView v = (ImageView) targetRef.get();
            if (v != null && (v.getTag().equals(path))) {
                v.setImageBitmap(b);
            }
        }
    }
}
