/*
 * Recyclable ad data that supplies a View and can render with or without an Activity.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.app.Activity;
import android.view.View;

import com.garralia.sdk.recycle.RecyclableResource;

/**
 * 用于获取可以用于渲染的视图对象<br/>
 */
public interface STTAdView  extends RecyclableResource, STTAdData {
   View getView();
   void render();
   void render(Activity activity);
}
