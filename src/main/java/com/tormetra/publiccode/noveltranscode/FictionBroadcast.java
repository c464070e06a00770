/*
 * Sends broadcasts whose action is the app package name, a dot, then the given string. setContext
 * must run before sendAction, otherwise the null context throws NullPointerException.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.content.Intent;

public class FictionBroadcast {

    public static String hideTitleBarAction = "HideTitlBar";
    public static String showTitleBarAction = "showTitlBar";

    private static Context appContext;
    private static Intent lastIntent;

    public FictionBroadcast(){

    }

    public static void setContext(Context context){
        appContext = context;
    }

    public static void sendAction(String action){
        lastIntent = new Intent(appContext.getPackageName() + "." + action);
        appContext.sendBroadcast(lastIntent);
    }

}
