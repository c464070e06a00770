/*
 * Binds a list of SiteInfo entries to rows inflated from hot_flow_layout, each with a title text
 * and an icon. getView shows the entry's getUrl() value as the text, coloured by the global
 * night-mode flag, and takes the icon key from getTitle(). It looks for the icon in order: a
 * built-in drawable named "r" plus the key, then a PNG with that key in the app's files directory,
 * and finally ImageLoader, with a request to MediaFileUtil to save the image under that name. A
 * null list counts as empty.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.utils.ImageLoader;
import com.solsatra.qpbrowser.utils.MediaFileUtil;
import com.solsatra.qpbrowser.utils.SiteInfo;

import java.io.File;
import java.util.List;

public class HotFragmentAdapter extends BaseAdapter {

	private Context context;
	private List<SiteInfo> dataList;

	public HotFragmentAdapter(Context context,List<SiteInfo> dataList) {
		super();
		this.context = context;
		this.dataList=dataList;
	}
	/**
	 * Looks up a drawable id by name in this app's package; getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	private int getResource(String imageName) {
		int ResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		return ResourceId;
	}
	/** 根据drawable资源名加载图片，使用RGB_565格式 */
	private Bitmap decodeBitmapFromResource(String url) {
		// Only the second decode receives these options, and it returns the bitmap in RGB_565,
		// which uses 2 bytes per pixel instead of ARGB_8888's 4.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getResource(url));
		options.inJustDecodeBounds = false;
		// 设置图片的Bitmap的编码格式
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeResource(context.getResources(),getResource(url), options);
		return bitmap;
	}
	
	/** 根据文件路径加载图片，使用RGB_565格式 */
	private Bitmap decodeBitmapFromPath(String path) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 不需要读取出图片
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, this call returns null and only fills the size fields of
		// options; the next decode reads the pixels.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		options.inJustDecodeBounds = false;
		// 设置图片的Bitmap的编码格式
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		HotFragmentAdapter.ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so the child views are looked
        // up only when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.hot_flow_layout,null);
            holder = new HotFragmentAdapter.ViewHolder();

            RelativeLayout bookmarkItemLayout = (RelativeLayout) view.findViewById(R.id.bookmark_item_layout);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (HotFragmentAdapter.ViewHolder) view.getTag();
        }
        SiteInfo item = this.getItem(position);

			holder.title.setText(item.getUrl());
			// The text colour is read from the global isNightMode flag on every bind, so rows
			// pick up a change when the list refreshes.
			if (BrowserApplication.isNightMode){
				holder.title.setTextColor(Color.parseColor("#999999"));
			}else{
				holder.title.setTextColor(Color.parseColor("#444444"));
			}
		    // Any exception while resolving the icon is logged and the icon cleared, so the row is
		    // still returned with its title set.
		    try{
		    	// The icon key comes from getTitle(), while the text set above came from getUrl().
		    	String url = item.getTitle();
		    	if (url == null || url.equals("")) {
		    		ImageLoader.loadWebIcon(context, "", holder.icon);
				}else {
					if (url.startsWith("http")) {
						// This keeps the last path segment minus its last four characters, e.g. a
						// value starting with "http" and ending in "/news.png" gives "news". That
						// key is then used as drawable "rnews" and as file "news.png".
						url= url.substring(url.lastIndexOf("/")+1, url.length()-4);
					}
					 
					// 优先使用内置图标，其次本地缓存文件，否则加载并缓存到本地
					Bitmap bm=decodeBitmapFromResource("r"+url);
					// A null bitmap here means no built-in drawable was decoded, so the cached
					// file is tried next.
					if (bm!=null) {
						holder.icon.setImageBitmap(bm);
					}else{
						String filePath = context.getFilesDir() + File.separator +url+".png";
						File file=new File(filePath);
						if (file.exists()) {
							Bitmap bitmap=decodeBitmapFromPath(filePath);
							holder.icon.setImageBitmap(bitmap);
						}else{
							 // Loads the icon from the full getTitle() value and asks
							 // MediaFileUtil to store it as key plus ".png", the same name the
							 // file check above looks for on later binds.
							 ImageLoader.loadWebIcon(context, item.getTitle(), holder.icon);
							 MediaFileUtil.saveToFilesDir(context, item.getTitle(), url+".png");
						} 
					} 
				}
		    }catch(Exception e){
		    	e.printStackTrace();
		    	holder.icon.setImageDrawable(null);
		    }
        return view;
	}
	
	class ViewHolder {
		private ImageView icon;
		private TextView title;
	}
	
	/**
	 * Replaces the list only; the caller has to call notifyDataSetChanged for the rows to redraw.
	 */
	public void setData(List<SiteInfo> dataList){
		this.dataList=dataList;
	}
	@Override
	public int getCount() {
		if (this.dataList != null) {
			return this.dataList.size();
		}
		return 0;
	}

	@Override
	public SiteInfo getItem(int arg0) {
		if (dataList!=null) {
			return dataList.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
