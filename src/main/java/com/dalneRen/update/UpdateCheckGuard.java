package com.dalneRen.update;

import android.app.Activity;

/**
 * Whether an update check may run now: only for an activity that is still on screen, since the
 * check answers with dialogs on it.
 */
public class UpdateCheckGuard {

    public static boolean canCheck(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
