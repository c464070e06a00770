/*
 * Holds mutable static state shared by the whole process: an activity list, a counter and three
 * fixed Chinese texts warning about account cancellation.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;

import java.util.ArrayList;

public class GlobalState {
    public static ArrayList<Activity> activityStack = new ArrayList<>();
    public static int activeCount = 0;
    public static String[] warningMessages = {
            "注销的QQ号或微信将无法再次注册和绑定，请您谨慎考虑！",
            "该账号保存的收藏网址、历史记录以及其他浏览数据将会永久清除，注销后不可恢复。",
            "如您不想使用该账号了，也不用注销，我们不会泄露您QQ号、微信号等信息，无需担心身份信息泄露等问题。"
    };
}
