package com.ld.app.yiliubagame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;

import java.io.InputStream;
import java.net.URL;

/**
 * Launcher shortcuts for H5 games. A shortcut opens the browser with the extras its start
 * handles: gamesdk, gameType (1 from jsAddDesk, 2 from jsAddShortcut) and gameUrl.
 */
public class ShortcutUtils {

    static final String BROWSER_ACTIVITY = "com.solsatra.qpbrowser.BrowserActivity";

    public static boolean hasShortcut(Context context, String title) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || title == null) {
            return false;
        }
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (title.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the launcher to pin the shortcut; the icon is fetched from iconUrl on a worker thread,
     * and the app's own icon stands in when it can't be had.
     */
    public static void addShortcut(final Context context, final String title, final String linkUrl,
                                   final String iconUrl, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Icon icon = null;
                try (InputStream in = new URL(iconUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        icon = Icon.createWithBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (icon == null) {
                    int res = context.getApplicationInfo().icon;
                    icon = Icon.createWithResource(context, res != 0 ? res : android.R.drawable.sym_def_app_icon);
                }
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(context.getPackageName(), BROWSER_ACTIVITY);
                intent.putExtra("gamesdk", "1");
                intent.putExtra("gameType", String.valueOf(type));
                intent.putExtra("gameUrl", linkUrl);
                ShortcutInfo info = new ShortcutInfo.Builder(context, "game_" + title)
                        .setShortLabel(title).setIcon(icon).setIntent(intent).build();
                ShortcutManager manager = context.getSystemService(ShortcutManager.class);
                if (manager != null && manager.isRequestPinShortcutSupported()) {
                    manager.requestPinShortcut(info, null);
                }
            }
        }).start();
    }
}
