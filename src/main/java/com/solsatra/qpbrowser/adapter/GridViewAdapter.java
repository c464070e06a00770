/*
 * Binds SiteEntry items to a read-only icon grid with one title and one icon per cell, reusing
 * cells through a holder in the view tag. Icons are resolved in order: a letter tile when the
 * entry has no icon, then a bundled drawable named after the icon, then a PNG already cached in
 * the app's files dir, and last a web load that also saves a copy to that dir. Night mode dims the
 * icon and greys the title on each bind.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.utils.ImageLoader;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.PreferenceStore;

import java.io.File;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context cn;
    private LayoutInflater inflater;
    private List<SiteEntry> mDatas;

    public GridViewAdapter(Context context, List<SiteEntry> data) {
        this.inflater = LayoutInflater.from(context);
        this.cn = context;
        this.mDatas = data;
    }

    private Bitmap decodeBitmapFromPath(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // When the version flag is false, inSampleSize 2 decodes at half width and height; RGB_565
        // uses two bytes per pixel and drops alpha.
        if (!PreferenceStore.getVersionFlag(BrowserApplication.appContext)) {
            options.inSampleSize = 2;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private Bitmap decodeBitmapFromResource(String res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(cn.getResources(), getResource(res));
        options.inJustDecodeBounds = false;
        if (!PreferenceStore.getVersionFlag(BrowserApplication.appContext)) {
            options.inSampleSize = 2;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(cn.getResources(), getResource(res), options);
    }

    private int getResource(String paramString) {
        // Returns 0 when no drawable of that name exists in the app package.
        return cn.getResources().getIdentifier(paramString, "drawable", cn.getPackageName());
    }

    private Bitmap getThumb(String text, String back) {
        // Draws a 150x150 square in the entry's colour with one white character centred at x 75,
        // baseline y 100, text size 81.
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

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridItemHolder itemHolder;
        View convertView2;
        if (convertView == null) {
            convertView2 = this.inflater.inflate(R.layout.mgrid_item2, parent, false);
            itemHolder = new GridItemHolder();
            itemHolder.titleView = (TextView) convertView2.findViewById(R.id.item_text2);
            itemHolder.iconView = (ImageView) convertView2.findViewById(R.id.item_image2);
            convertView2.setTag(itemHolder);
        } else {
            itemHolder = (GridItemHolder) convertView.getTag();
            convertView2 = convertView;
        }
        itemHolder.titleView.setText(mDatas.get(position).getTitle());
        // Alpha and text colour are set in both branches so a recycled cell never keeps the other
        // mode's look.
        if (BrowserApplication.isNightMode) {
            itemHolder.iconView.setAlpha(0.6f);
            itemHolder.titleView.setTextColor(Color.parseColor("#999999"));
        } else {
            itemHolder.iconView.setAlpha(1.0f);
            itemHolder.titleView.setTextColor(Color.parseColor("#666666"));
        }
        try {
            String iconUrl = mDatas.get(position).getIcon();
            if (iconUrl == null || iconUrl.equals("")) {
                // Uses the first character of the title; an empty title makes substring throw, and
                // the outer catch logs it.
                itemHolder.iconView.setImageBitmap(getThumb(mDatas.get(position).getTitle().substring(0, 1), mDatas.get(position).getColor()));
            } else {
                //从图标地址截取图片名，失败时直接使用原值
                String imageName;
                try {
                    if (iconUrl.startsWith("http")) {
                        // An icon URL ending in "/abc.png" yields "abc"; a URL too short for the
                        // cut makes substring throw, and then the full string is used.
                        imageName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.length() - 4);
                    } else {
                        imageName = iconUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imageName = iconUrl;
                }
                // Bundled drawables carry an "r" prefix, so "abc" is looked up as "rabc"; a null
                // result moves on to the file and web fallbacks.
                Bitmap iconBitmap = decodeBitmapFromResource("r" + imageName);
                if (iconBitmap != null) {
                    ImageLoader.loadBitmap(cn, iconBitmap, itemHolder.iconView);
                } else if (iconUrl.startsWith("http")) {
                    String fileDir = cn.getFilesDir() + File.separator + imageName + ".png";
                    File file = new File(fileDir);
                    // A cached "abc.png" in the files dir is decoded directly; otherwise the web
                    // load fills the cell now, and the save lets later binds use the file.
                    if (file.exists()) {
                        iconBitmap = decodeBitmapFromPath(fileDir);
                        ImageLoader.loadBitmap(cn, iconBitmap, itemHolder.iconView);
                    } else {
                        ImageLoader.loadWebIcon(cn, iconUrl, itemHolder.iconView);
                        MediaFileUtil.saveToFilesDir(cn, iconUrl, imageName + ".png");
                    }
                } else {
                    // A plain name with no matching drawable falls back to the app icon.
                    itemHolder.iconView.setImageResource(R.drawable.app_icon);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the cell is still returned, showing whatever image it held
            // before.
            e.printStackTrace();
        }
        return convertView2;
    }

    class GridItemHolder {
        TextView titleView;
        ImageView iconView;
    }
}
