/*
 * Lists the activity callbacks that an activity can forward to another object: key and touch
 * input, lifecycle steps, activity and permission results, new intents, configuration changes,
 * session start, save, restore and finish, plus page and video download events. The two boolean
 * methods share the return shape of Activity.onKeyDown and Activity.dispatchTouchEvent.
 */
package com.solsatra.qpbrowser.core.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.solsatra.qpbrowser.event.VideoTaskEvent;

public interface ActivityDelegate {
    boolean onKeyDown(int keyCode, KeyEvent keyEvent);
    void onUrlLoaded(String title);
    void onTitleReceived(String str);
    void onResume();
    void onPause();
    void onDestroy();
    void onActivityResult(int i, int i2, Intent intent);
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    void onVideoDownload(VideoTaskEvent event);
    void onFinishSession();
    void onStartSession();
    void onSaveSession();
    void onRestoreSession(Bundle savedInstanceState);
    boolean dispatchTouchEvent(MotionEvent motionEvent);
    void onNewIntentReceived(Intent intent);
    void onConfigChanged(Configuration newConfig);
    void onStartIntent(Intent intent);
}
