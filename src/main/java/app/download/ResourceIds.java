/*
 * Looks up resource IDs by name and type within the app's own package, so layouts, strings,
 * drawables and arrays are found at run time; getIdentifier returns 0 for an unknown name.
 */
package app.download;

import android.content.Context;

public class ResourceIds {
    /**
     * Used by FileUtils.openFile to load its lists of file endings.
     */
    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

}
