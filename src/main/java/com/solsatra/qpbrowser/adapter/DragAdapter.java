/*
 * Supplies a reorderable, deletable shortcut grid in which each SiteEntry in the shared list
 * becomes a tile with a title, an icon and a delete control. The constructor registers two
 * broadcast receivers that act on list indices carried in intent extras: one moves entries and one
 * pins an entry as a launcher shortcut. Unregi must therefore be called before the context goes
 * away. Drag support comes through ReorderableAdapter, where reorderItems rearranges the list and
 * setHideItem blanks the dragged tile. Deletions go to the HistoryDao when a database is open, and
 * UpdataDatebase rewrites the whole table in the list's current order.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.utils.ByteArrayUtils;
import com.solsatra.qpbrowser.utils.ImageLoader;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.solsatra.qpbrowser.view.myGridview.DragGridView;
import com.solsatra.qpbrowser.view.myGridview.ReorderableAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements ReorderableAdapter {
    private Context context;
    private DragGridView gridview;
    /**
     * Stays null when DatabaseManager has no open database; every method here that writes through
     * it returns early in that case.
     */
    HistoryDao browserDao;

    public DragAdapter(final Context context, List<SiteEntry> items, DragGridView gridview) {
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.gridview = gridview;
        this.context = context;
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.miao");
        // The highest priority puts this receiver among the first to get an ordered broadcast with
        // this action.
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.miao.kuaijiefangshi");
        filter.setPriority(Integer.MAX_VALUE);
        // Both are the app's own broadcasts; from Android 13 a receiver must say it is not exported
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this.receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(this.receiverK, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this.receiver, localIntentFilter);
            context.registerReceiver(this.receiverK, filter);
        }
        //获取数据库控制
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null) {
            browserDao = new HistoryDao(db, BrowserApplication.getInstance());
        }
    }

    /**
     * The constructor stores the caller's list reference, so changes made here and by the caller
     * are seen by both.
     */
    private List<SiteEntry> items = null;
    private LayoutInflater mInflater;
    private int holdPosition;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // Missing extras default to 0, so the first entry is used when the sender omits an
            // index.
            int start = paramIntent.getIntExtra("first", 0);
            int end = paramIntent.getIntExtra("final", 0);
            // Indices outside the list are dropped quietly instead of throwing from inside
            // onReceive.
            if (!isValidIndex(start) || !isValidIndex(end)) {
                return;
            }
            if (start > end) {
                items.add(end, items.get(start));
                items.remove(end);
            } else {
                items.add(start, items.get(end));
                items.remove(start);
            }
        }
    };
    private BroadcastReceiver receiverK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            int end = paramIntent.getIntExtra("final", 0);
            if (!isValidIndex(end)) {
                return;
            }
            // The bitmap comes from the stored icon string when that decodes, else from a
            // generated letter tile.
            Bitmap localBitmap = getBitmap(end);
            Uri localUri = Uri.parse(items.get(end).getUrl());
            addShortcut(items.get(end).getTitle(), localUri, localBitmap);
            // A duration of 0 is Toast.LENGTH_SHORT; the toast is shown right after the broadcast
            // is sent, with no reply awaited.
            Toast.makeText(paramContext, "向桌面发送快捷方式成功", 0).show();
        }
    };
    /**
     * Position of the tile hidden while it is dragged; -1 means every tile is shown.
     */
    private int mHidePosition = -1;

    private boolean isValidIndex(int index) {
        // Guards both receivers: a null list or an index outside 0..size-1 gives false.
        return items != null && index >= 0 && index < items.size();
    }

    public void Unregi() {
        // Pairs with the constructor's registrations; unregistering a receiver that is no longer
        // registered makes unregisterReceiver throw IllegalArgumentException, so this runs once
        // per adapter.
        this.context.unregisterReceiver(this.receiver);
        this.context.unregisterReceiver(this.receiverK);
    }

    public void UpdataDatebase() {
        if (browserDao == null) return;
        // The table is emptied first and refilled in list order, so after a drag the stored order
        // matches the grid.
        browserDao.clearAll();
        for (int i = 0; i < this.items.size(); i++) {
            PageInfoEntity entity = new PageInfoEntity();
            // Each SiteEntry field goes into the setter shown here rather than the same-named one,
            // so code reading the rows back has to use the same pairing.
            entity.setIconUrl(items.get(i).getUrl());
            entity.setOriginalUrl(items.get(i).getTitle());
            entity.setTitle(items.get(i).getIcon());
            entity.setHost(items.get(i).getHost());
            entity.setUrl(items.get(i).getColor());
            String limit = items.get(i).getMaxCount();
            // A null max count leaves the entity's default; a non-numeric string makes parseInt
            // throw NumberFormatException, which ends the loop after the rows already inserted.
            if (limit != null) {
                entity.setMaxCount(Integer.parseInt(limit));
            }
            browserDao.insert(entity);
        }
    }

    public void addShortcut(String paramString, Uri paramUri, Bitmap paramBitmap) {
        Intent localIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // With duplicate set to false, the launcher is asked not to add a second shortcut with the
        // same name.
        localIntent.putExtra("duplicate", false);
        localIntent.putExtra("android.intent.extra.shortcut.NAME", paramString);
        localIntent.putExtra("android.intent.extra.shortcut.ICON", paramBitmap);
        Intent intent;
        intent = new Intent();
        // The shortcut opens BrowserActivity with the entry's URL as its data, so the browser
        // starts on that page.
        intent.setClassName("com.solsatra.qpbrowser", "com.solsatra.qpbrowser.BrowserActivity");
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setData(paramUri);
        localIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        this.context.sendBroadcast(localIntent);
    }

    public void deletInfo(int position) {
        if (browserDao == null) return;
        // The database row is removed by URL before the list entry, while the position still
        // points at the same entry; mHidePosition is cleared because indices shift after removal.
        browserDao.deleteByUrl(items.get(position).getUrl());
        items.remove(position);
        mHidePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getResource(String paramString) {
        // Looks up a drawable by name in the app package; getIdentifier returns 0 when no drawable
        // has that name.
        return BrowserApplication.appContext.getResources().getIdentifier(paramString, "drawable", BrowserApplication.appContext.getPackageName());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DragItemHolder dragItemView;
        if (convertView == null) {
            // Inflating against the parent without attaching lets the grid's layout params apply
            // to the tile.
            convertView = (LayoutInflater.from(parent.getContext())).inflate(R.layout.mgrid_item, parent, false);
            dragItemView = DragItemHolder.fromView(convertView);
            convertView.setTag(dragItemView);
        } else {
            dragItemView = (DragItemHolder) convertView.getTag();
        }
        //设置文字
        dragItemView.titleView.setText(items.get(position).getTitle());
        if (BrowserApplication.isNightMode) {
            dragItemView.titleView.setTextColor(Color.parseColor("#999999"));
        } else {
            dragItemView.titleView.setTextColor(Color.parseColor("#666666"));
        }
        //删除事件
        dragItemView.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(position);
            }
        });
        //设置图片
        try {
            String iconUrl = items.get(position).getIcon();
            // With no icon, a tile is drawn from the first character of the title on the entry's
            // colour; an empty title makes substring throw, and the outer catch logs it without
            // setting an image.
            if (iconUrl == null || iconUrl.equals("")) {
                dragItemView.iconView.setImageBitmap(getThumb(items.get(position).getTitle().substring(0, 1), items.get(position).getColor()));
            } else {
                //从图标地址截取图片名，失败时直接使用原值
                String imageName;
                try {
                    if (iconUrl.startsWith("http")) {
                        // For an icon URL ending in "/abc.png" the name is "abc": from after the
                        // last slash up to the last four characters, which drops a three-letter
                        // extension and its dot.
                        imageName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.length() - 4);
                    } else {
                        imageName = iconUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the URL is too short for that cut, substring throws and the whole string
                    // is used as the name.
                    imageName = iconUrl;
                }
                // Bundled drawables are looked up with an "r" prefix, "rabc" in the example; a
                // null result falls through to the cached file or the web.
                Bitmap iconBitmap = decodeBitmapFromResource("r" + imageName);
                if (iconBitmap != null) {
                    ImageLoader.loadBitmap(context, iconBitmap, dragItemView.iconView);
                } else if (iconUrl.startsWith("http")) {
                    String fileDir = context.getFilesDir() + File.separator + imageName + ".png";
                    File file = new File(fileDir);
                    // A file saved by an earlier bind is decoded locally; otherwise the icon is
                    // loaded from the web and a copy is saved as "abc.png" for later binds.
                    if (file.exists()) {
                        iconBitmap = decodeBitmapFromPath(fileDir);
                        ImageLoader.loadBitmap(context, iconBitmap, dragItemView.iconView);
                    } else {
                        ImageLoader.loadWebIcon(context, iconUrl, dragItemView.iconView);
                        MediaFileUtil.saveToFilesDir(context, iconUrl, imageName + ".png");
                    }
                } else {
                    // A non-URL name with no matching drawable gets the app icon.
                    dragItemView.iconView.setImageResource(R.drawable.app_icon);
                }
            }
            // Visibility is set on every bind because a recycled tile may still be INVISIBLE from
            // an earlier drag.
            if (position == mHidePosition) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failure while binding is logged and the tile is still returned, so one bad entry
            // does not stop the grid from drawing.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Moving from 1 to 3 in [A,B,C,D] swaps 1↔2 and then 2↔3, giving [A,C,D,B]; the moved
        // entry bubbles one step per swap, and set writes it again at newPosition. Equal positions
        // leave the list as it was.
        SiteEntry temp = items.get(originalPosition);
        if (originalPosition < newPosition) {
            for (int i = originalPosition; i < newPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else if (originalPosition > newPosition) {
            for (int i = originalPosition; i > newPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        items.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        // Redrawing makes the newly hidden tile invisible and shows the one hidden before.
        notifyDataSetChanged();
    }

    public void showDeleteDialog(final int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog(
                this.context,
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (browserDao == null) return;
                        // position was captured when the dialog was built, so the list must not
                        // change while the dialog is open; the row is deleted by URL before the
                        // grid is asked to remove the tile.
                        browserDao.deleteByUrl(items.get(position).getUrl());
                        gridview.removeItem(position);
                    }
                },
                R.style.mdialog);
        String title = items.get(position).getTitle();
        // Titles longer than seven characters are cut to their first six before being quoted in
        // the question.
        if (title.length() > 7) {
            title = title.substring(0, 6);
        }
        confirmDialog.setHeaderText("您确定要删除“" + title + "”吗?");
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确认");
        confirmDialog.setCancelable(true);
        confirmDialog.show();
        confirmDialog.showResult();
    }


    private Bitmap decodeBitmapFromResource(String res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(BrowserApplication.appContext.getResources(), getResource(res));
        options.inJustDecodeBounds = false;
        // When the version flag is false, inSampleSize 2 decodes at half width and half height, a
        // quarter of the pixels; RGB_565 stores two bytes per pixel and keeps no alpha.
        if (!PreferenceStore.getVersionFlag(BrowserApplication.appContext)) {
            options.inSampleSize = 2;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(BrowserApplication.appContext.getResources(), getResource(res), options);
    }

    private Bitmap decodeBitmapFromPath(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass reads the image size into options without allocating pixels, ahead
        // of the real decode below.
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        if (!PreferenceStore.getVersionFlag(BrowserApplication.appContext)) {
            options.inSampleSize = 2;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 快捷方式的icon
     */
    private Bitmap getBitmap(int position) {
        try {
            // The stored icon string is converted to bytes and decoded as an image; a null icon,
            // or an exception during conversion, falls through to the letter tile.
            if (items.get(position).getIcon() != null) {
                byte[] imgS = ByteArrayUtils.toBytes(items.get(position).getIcon());
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgS, 0,
                        imgS.length);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getThumb(items.get(position).getTitle().substring(0, 1), items.get(position).getColor());
    }

    private Bitmap getThumb(String text, String back) {
        // The tile is 150x150, and the text is white, centred at x 75 with its baseline at y 100,
        // at size 81 (54 × 1.5); Color.parseColor throws IllegalArgumentException for a colour
        // string it cannot parse.
        Bitmap icon = Bitmap.createBitmap(150, 150, Bitmap.Config.RGB_565);  //建立一个空的BItMap
        Canvas canvas = new Canvas(icon);//初始化画布绘制的图像到icon上
        Paint photoPaint = new Paint(); //建立画笔
        photoPaint.setColor(Color.parseColor(back));
        photoPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Rect src = new Rect(0, 0, 150, 150);//创建一个指定的新矩形的坐标
        canvas.drawRect(src, photoPaint);//画出矩形
        photoPaint.setColor(Color.WHITE);
        photoPaint.setTextAlign(Paint.Align.CENTER);
        photoPaint.setTextSize(54 * 1.5f);//设置字体大小
        canvas.drawText(text, 150 / 2, 100f, photoPaint); //绘制上去字，开始未知x,y采用那只笔绘制
        return icon;
    }

    private static class DragItemHolder {
        public ImageView iconView;
        public ImageView deleteView;
        public TextView titleView;

        public DragItemHolder(ImageView imageView, TextView textView, ImageView deleteView) {
            this.iconView = imageView;
            this.deleteView = deleteView;
            this.titleView = textView;
        }

        /**
         * Finds the three child views once per inflated tile, so later binds reuse them from the
         * tag.
         */
        public static DragItemHolder fromView(View view) {
            ImageView iconView = (ImageView) view
                    .findViewById(R.id.item_image);
            ImageView deleteView = (ImageView) view
                    .findViewById(R.id.delete);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            return new DragItemHolder(iconView, textView, deleteView);
        }
    }
}
