/*
 * Keeps one shared, weakly referenced list of activities that is read as a stack whose top is the
 * last element, plus a map from each activity's identity hash to a name. getInstance lazily
 * creates the single instance. getTopActivity, findActivity and describeStack read the list, and
 * removeActivity drops an entry together with its name, keyed by System.identityHashCode.
 * isLauncherActivity compares an activity's class name with the component of the package's launch
 * intent, and caches that component in a static field after the first lookup that finds one. Weak
 * references let finished activities be collected even if nothing removes them.
 */
package com.garralia.sdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActivityStack {
    /**
     * Cached after the first non-null launch intent. While the package has no launch intent it
     * stays null and is looked up again on each call.
     */
    private static ComponentName launcherComponent;
    private static ActivityStack instance;
    public List<WeakReference<Activity>> activityRefs;
    /**
     * Keyed by System.identityHashCode of the activity, the same key removeActivity uses to drop
     * an entry.
     */
    public Map<Integer, String> activityNames;

    private ActivityStack() {
        activityRefs = new ArrayList<WeakReference<Activity>>();
        activityNames = new HashMap<Integer, String>();
    }

    public static boolean isLauncherActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (launcherComponent == null) {
            final PackageManager pm = SdkManager.getAppContext().getPackageManager();
            String name = activity.getPackageName();
            // getLaunchIntentForPackage returns null when the package declares no launcher entry,
            // and the cache is then left unset.
            final Intent intent = pm.getLaunchIntentForPackage(name);
            if (intent != null) {
                launcherComponent = intent.getComponent();
            }
        }
        if (launcherComponent != null) {
            //判断当前activity为launcher
            String launcherActivityPath = launcherComponent.getClassName();
            if (!TextUtils.isEmpty(launcherActivityPath)) {
                String activityPath = activity.getClass().getName();
                // Exact match on the fully qualified class name, so a subclass of the launcher
                // activity does not count.
                return activityPath.equals(launcherActivityPath);
            }
        }
        return false;
    }


    public final Activity getTopActivity() {
        int len;
        if (this.activityRefs != null && (len = this.activityRefs.size()) > 0) {
            final WeakReference<Activity> reference = this.activityRefs.get(len - 1);
            // If the top entry has been collected the result is null, not the next live activity
            // below it.
            if (reference == null || reference.get() == null) {
                return null;
            } else {
                return reference.get();
            }
        }
        return null;
    }

    public final void removeActivity(Activity activity) {
        for (int i = 0; i < this.activityRefs.size(); ++i) {
            final WeakReference<Activity> reference = this.activityRefs.get(i);
            final Activity temp = reference.get();
            // Matching is by identity (==), so an entry is removed only for the exact instance
            // passed in.
            if (reference != null && reference.get() != null && temp == activity) {
                final int idx = System.identityHashCode(temp);
                Logger.debug("TACTTMER", "popactiystack idcde = " + idx + " , actyclanme = " + activity.getClass().getSimpleName());
                this.activityNames.remove(idx);
                this.activityRefs.remove(reference);
            }
        }

    }


    public static int identityHashOf(final Activity activity) {
        return System.identityHashCode(activity);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public final JSONArray describeStack() {
        final JSONArray json = new JSONArray();
        try {
            final List<WeakReference<Activity>> list = this.activityRefs;

            // Walks from the last element down, so the JSON array lists the top activity first;
            // collected entries are skipped.
            for (int i = list.size() - 1; i >= 0; --i) {
                final WeakReference<Activity> reference = list.get(i);
                if (reference != null) {
                    final Activity activity = reference.get();
                    if (activity != null) {
                        final JSONObject item = new JSONObject();
                        item.put("class", activity.getClass().getName());
                        // Records the class of the window's callback, which is the activity's own
                        // class unless the callback has been replaced.
                        item.put("callback", activity.getWindow().getCallback().getClass().getName());
                        json.put(item);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the walk, and the entries built so far are still returned.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns the first live activity, counting from the bottom of the stack, whose class name
     * equals name; a null or empty name and a miss both throw the same exception.
     */
    public final Activity findActivity(final String name) throws Exception {
        Activity activity = null;
        if (TextUtils.isEmpty(name)) {
            throw new Exception("not found(" + name + ") in tasklist");
        }

        for (int i = 0; i < this.activityRefs.size(); ++i) {
            final WeakReference<Activity> reference = this.activityRefs.get(i);
            final Activity temp;
            if (reference != null && (temp = reference.get()) != null && temp.getClass().getName().equals(name)) {
                activity = temp;
                break;
            }
        }
        if (activity == null) {
            throw new Exception("not found(" + name + ") in tasklist");
        }
        return activity;
    }
}
