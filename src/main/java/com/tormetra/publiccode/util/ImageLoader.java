/*
 * Loads images into ImageViews with Glide and skips the request when the context is an Activity
 * that is finishing or destroyed. loadImage centre-crops the image and shows a placeholder while
 * loading. loadThumbnail shows an error drawable on failure, caches the original data on disk and
 * turns off animation.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormetra.publiccode.R;

public class ImageLoader {
    public static boolean isActivityDestroyed(Activity activity){
        // A null activity counts as destroyed. isDestroyed is only checked on API 17 and above,
        // where it exists.
        return  activity==null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17  && activity.isDestroyed());
    }
    public static void loadImage(Context context , String url , ImageView imageView){
        // Other contexts, such as an application context, go to Glide without this check.
        if((context instanceof Activity) && isActivityDestroyed((Activity) context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.news_item_cache_back_browserplus);
        RequestBuilder<Drawable> req = Glide.with(context).load(url);
        req.apply(options);
        req.into(imageView);

    }
    public static void loadThumbnail(Context context , String url , ImageView imageView){
        if((context instanceof Activity) && isActivityDestroyed((Activity) context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .error(R.drawable.app_web_browser_sm_browserplus)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate();
        RequestBuilder<Drawable> req = Glide.with(context).load(url);
        req.apply(options);
        req.into(imageView);

    }
}
