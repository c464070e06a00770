/*
 * Routes broadcasts to callbacks chosen by intent action, through a static map shared by every
 * receiver instance. registerCallback replaces any callback already held for the same action.
 * onReceive puts the intent in the obj field of a pooled Message and calls that callback directly
 * on the receiving thread.
 */
package com.garralia.sdk.interfaces.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 转发广播到指定的回调函数
 */
public class STTReceiver extends BroadcastReceiver {

    static ConcurrentHashMap<String, Handler.Callback> callbackMapping = new ConcurrentHashMap<String, Handler.Callback>();

    public static void registerCallback(String action, Handler.Callback callback){
        callbackMapping.put(action, callback);
    }
    public static void unregisterCallback(String action){
        callbackMapping.remove(action);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!= null){
            String action = intent.getAction();
            Handler.Callback callback = callbackMapping.get(action);
            if (callback != null) {
                Message message = Message.obtain();
                message.obj = intent;
                callback.handleMessage(message);
            }
        }
    }
}
