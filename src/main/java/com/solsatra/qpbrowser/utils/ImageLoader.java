/*
 * Wraps Glide for three kinds of image: an in-memory bitmap, a site icon from a URL and a news
 * image from a URL. Each method skips the request when the context is an Activity that
 * BrowserUtils reports as destroyed; any other context always loads.
 */
package com.solsatra.qpbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.adblockplus.libadblockplus.R;

public class ImageLoader {
    public static void loadBitmap(Context context, Bitmap bitmap, ImageView ivBack) {
        // Glide rejects loads started for a destroyed Activity, so this check has to come before
        // Glide.with.
        if (!(context instanceof Activity) || !BrowserUtils.isActivityDestroyed((Activity) context)) {
            // On failure the small browser icon is shown; ALL keeps both the source data and the
            // transformed result in the disk cache.
            RequestOptions options = new RequestOptions().error(R.drawable.app_web_browser_sm).diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context).load(bitmap);
            drawableTypeRequest.apply(options);
            drawableTypeRequest.into(ivBack);
        }
    }

    public static void loadWebIcon(Context context, String imageUrl, ImageView ivBack) {
        if (!(context instanceof Activity) || !BrowserUtils.isActivityDestroyed((Activity) context)) {
            // DATA caches only the downloaded source on disk, and dontAnimate shows the icon
            // without a transition.
            RequestOptions options = new RequestOptions().error(R.drawable.app_web_browser_sm).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate();
            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context).load(imageUrl);
            drawableTypeRequest.apply(options);
            drawableTypeRequest.into(ivBack);
        }
    }

    public static void loadNewsImage(Context context, String imageUrl, ImageView ivBack) {
        if (!(context instanceof Activity) || !BrowserUtils.isActivityDestroyed((Activity) context)) {
            // The placeholder shows while loading and the image is center-cropped to fill the
            // view; unlike the other two methods, no error image is set.
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.news_item_cache_back);
            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context).load(imageUrl);
            drawableTypeRequest.apply(options);
            drawableTypeRequest.into(ivBack);
        }
    }
}
