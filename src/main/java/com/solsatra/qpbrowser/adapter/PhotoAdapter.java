/*
 * Backs a GridView of ImageSys entries, showing each path in a GifMovieView when it ends in ".gif"
 * and in a PhotoView otherwise. Outside edit mode, a tap starts PhotoWallAcitvity for a result
 * with the item's position, and a long press calls the registered listener and selects the item.
 * In edit mode, each row's checkbox drives the selection. Selection lives in mSelectMap keyed by
 * adapter position, and every change through itemSelectMethod, setAllSetlect or setAllUnselect
 * posts PHOTO_SELECTED to the caller's Handler. Selected rows are dimmed to alpha 150 of 255. The
 * Context must be an Activity, and the long-click listener must be set before any long press.
 */
package com.solsatra.qpbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.tormetra.publiccode.bean.ImageSys;
import com.solsatra.qpbrowser.PhotoWallAcitvity;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.view.GifMovieView;
import com.tormetra.publiccode.view.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图库适配器
 * 
 */
public class PhotoAdapter extends BaseAdapter {
	private static final String TAG = PhotoAdapter.class.getSimpleName();
	/**
	 * PHOTO_SELECTED is the message posted to mHandler after selection changes, and
	 * PHOTO_COMIN_BIG_IMAGE is the request code used when opening PhotoWallAcitvity.
	 */
	private static final int PHOTO_SELECTED = 4;
	private static final int PHOTO_COMIN_BIG_IMAGE = 5;
	private static final int PHOTO_DELETE = 8;

	private Context context;
	private List<ImageSys> listData;
	/**
	 * Maps adapter position to its checked state; deselected positions may stay as false entries,
	 * so readers test the value and not just the key.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private GridView mGridView;
	/**
	 * setEdit only flips this flag; rows switch mode when getView next binds them.
	 */
	private boolean isEdit = false;

	private Handler mHandler;

	private OnItemLongClickListener mItemLongClickInterface;

	/**
	 * @param listData
	 *            数据
	 */
	public PhotoAdapter(Context context, List<ImageSys> listData, GridView gridView, Handler handle) {
		this.context = context;
		this.listData = listData;
		this.mGridView = gridView;
		this.mHandler = handle;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<ImageSys> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// listData must be non-null here, unlike the list checks in other adapters.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public List<ImageSys> getSelectImages() {
		List<ImageSys> imageSysList = new ArrayList<ImageSys>();
		// HashMap iteration order is not position order, so the returned images are not sorted by
		// position; keys must still be valid indexes into the current listData.
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue() == true) {
				imageSysList.add(listData.get(entry.getKey()));
			}
		}

		return imageSysList;
	}

	public List<Integer> getSelectItems() {
		List<Integer> items = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue() == true) {
				items.add(entry.getKey());
			}
		}

		return items;
	}

	/**
	 * 设置全选
	 */
	public void setAllSetlect(List<ImageSys> mAllBitmap) {
		// Marks every position selected and sends one PHOTO_SELECTED per item, so a list of 10
		// posts 10 messages.
		for (int i = 0; i < mAllBitmap.size(); i++) {
			mSelectMap.put(i, true);
			mHandler.sendEmptyMessage(PHOTO_SELECTED);
			// getChildAt counts the grid's attached child views, not adapter positions; rows not
			// attached pick up their state from mSelectMap when getView binds them.
			RelativeLayout item = (RelativeLayout) mGridView.getChildAt(i);
			if (item != null) {
				int num = item.getChildCount();
				for (int j = 0; j < num; j++) {
					View view = item.getChildAt(j);
					if (view instanceof CheckBox) {
						((CheckBox) view).setChecked(true);
					}
					if (view != null && view instanceof PhotoView) {
						Drawable drawable = ((PhotoView) view).getDrawable();
						if (drawable != null) {
							// 150 of 255 is the same dimming that getView applies as a view alpha
							// of 0.5882353.
							drawable.setAlpha(150);
						}
					}
				}
			}
		}
	}

	/**
	 * 清空选中
	 */
	public void setAllUnselect(List<ImageSys> photoItems) {
		// Clears every entry first, so a single PHOTO_SELECTED message covers the whole reset.
		mSelectMap.clear();
		mHandler.sendEmptyMessage(PHOTO_SELECTED);

		for (int i = 0; i < photoItems.size(); i++) {
			RelativeLayout item = (RelativeLayout) mGridView.getChildAt(i);
			if (item != null) {
				int num = item.getChildCount();
				for (int j = 0; j < num; j++) {
					View view = item.getChildAt(j);
					if (view != null && view instanceof CheckBox) {
						((CheckBox) view).setChecked(false);
					}
					if (view instanceof PhotoView) {
						Drawable drawable = ((PhotoView) view).getDrawable();
						if (drawable != null) {
							drawable.setAlpha(255);
						}
					}
				}
			}
		}
	}

	/**
	 * 清空选中状态
	 */
	public void clearSelect() {
        // Empties the map without posting a message or touching any row; visible rows keep their
        // look until rebound.
        mSelectMap.clear();
	}
	protected LayoutInflater mInflater;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder;
		// Listeners below capture this final index, and they are reattached on every bind because
		// a recycled row may now show another position.
		final int index = position;
		ImageSys bitmap = listData.get(index);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gif_wall_item, null);
			holder = new PhotoViewHolder();
			holder.photoView = (PhotoView) convertView.findViewById(R.id.imageView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.gifView = (GifMovieView) convertView.findViewById(R.id.gifView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		holder.position = position;

		// Normal mode: the checkbox is hidden and both image views go back to full opacity before
		// the tap and long-press listeners are attached.
		if (!isEdit) {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
			holder.photoView.setAlpha(1f);
			holder.gifView.setAlpha(1f);
			// 非编辑状态下小图控件点击事件,用于跳转阅览
			holder.photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast needs an Activity context; the target receives the tapped position
					// under the "index" key.
					Intent it = new Intent(context, PhotoWallAcitvity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", index);
					it.putExtras(bundle);
					((Activity)context).startActivityForResult(it, PHOTO_COMIN_BIG_IMAGE);
				}
			});
			holder.gifView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, PhotoWallAcitvity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", index);
					it.putExtras(bundle);
					((Activity)context).startActivityForResult(it, PHOTO_COMIN_BIG_IMAGE);
				}
			});
			// 长按事件事件
			final PhotoViewHolder longHolder = holder;
			holder.gifView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// mItemLongClickInterface is called without a null check, so
					// setItemLongClickInterface must have been called before a long press.
					mItemLongClickInterface.onItemLongClick();
					itemSelectMethod(true, index, longHolder);
					return true;
				}

			});

			holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					mItemLongClickInterface.onItemLongClick();
					itemSelectMethod(true, index, longHolder);
					return true;
				}

			});
		} else {
			// Edit mode: long presses are removed, and taps on either image are routed through the
			// checkbox, whose listener updates mSelectMap.
			final PhotoViewHolder checkHolder = holder;
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.photoView.setOnLongClickListener(null);
			holder.gifView.setOnLongClickListener(null);

			final PhotoViewHolder longHolder1 = holder;
			// The listener is attached before the setChecked calls further down, so those calls
			// also reach itemSelectMethod.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					itemSelectMethod(isChecked, index, longHolder1);
				}

			});
			// 编辑状态下点击小图切换选中状态
			holder.photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A position that is missing or stored as false becomes checked; one stored as
					// true becomes unchecked.
					if (mSelectMap.containsKey(index)) {
						if (mSelectMap.get(index) == true) {
							checkHolder.checkBox.setChecked(false);
						} else {
							checkHolder.checkBox.setChecked(true);
						}
					} else {
						checkHolder.checkBox.setChecked(true);
					}
				}
			});

			holder.gifView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkHolder.checkBox.toggle();
				}
			});

			/** 在getView中需要判断选中状态scrollView滚出屏幕后GridView会重新刷新，所以在getview中判断选中状态 */
			if (mSelectMap.containsKey(index) && mSelectMap.get(index) == true) {
				// Because the checked-change listener is already attached, this runs
				// itemSelectMethod only when the box's state actually changes, which stores the
				// same value for this index and posts PHOTO_SELECTED.
				holder.checkBox.setChecked(true);
				// 0.5882353 is 150/255, matching the drawable alpha set in setAllSetlect.
				holder.photoView.setAlpha(0.5882353f);
				holder.gifView.setAlpha(0.5882353f);
			} else {
				holder.checkBox.setChecked(false);
				holder.photoView.setAlpha(1f);
				holder.gifView.setAlpha(1f);
			}
		}


		// The photoView tag holds the last path loaded into this row, for GIF rows as well, so
		// rebinding the same path skips a reload.
		String url = (String)holder.photoView.getTag();
		// Any path ending in ".gif" is shown with the GIF view.
		if (bitmap.path.endsWith(".gif")) {
			holder.gifView.setVisibility(View.VISIBLE);
			if (url == null || !url.equals(bitmap.path)) {
				com.solsatra.qpbrowser.gif.GifLoader.getInstance().loadGif(holder.gifView, bitmap.path);
				holder.photoView.setTag(bitmap.path);
			}
			holder.photoView.setVisibility(View.GONE);
		}else{
			holder.photoView.setVisibility(View.VISIBLE);
			if (url == null || !url.equals(bitmap.path)) {
				// The last argument is passed through to ImageLoader.display unchanged.
				com.solsatra.qpbrowser.image.ImageLoader.getInstance().display(holder.photoView, bitmap.path, 2);
				holder.photoView.setTag(bitmap.path);
			}
			holder.gifView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Alpha follows isChecked whether or not an entry exists. The new value is stored in either
	 * case.
	 */
	private void itemSelectMethod(boolean isChecked, int index, PhotoViewHolder checkHolder) {
		if (mSelectMap.containsKey(index)) {
			if (!isChecked) {
				checkHolder.photoView.setAlpha(1f);
				checkHolder.gifView.setAlpha(1f);
			} else {
				checkHolder.photoView.setAlpha(0.5882353f);
				checkHolder.gifView.setAlpha(0.5882353f);
			}
		} else {
			if (isChecked == true) {
				checkHolder.photoView.setAlpha(0.5882353f);
				checkHolder.gifView.setAlpha(0.5882353f);
			} else {
				checkHolder.photoView.setAlpha(1f);
				checkHolder.gifView.setAlpha(1f);
			}
		}

		// The value is stored even when false, and then one PHOTO_SELECTED is posted.
		mSelectMap.put(index, isChecked);
		mHandler.sendEmptyMessage(PHOTO_SELECTED);
	}

    static public class PhotoViewHolder {
        public PhotoView photoView ;
        public CheckBox checkBox ;
		public GifMovieView gifView;
        public int position;
    }

    public void setItemLongClickInterface(OnItemLongClickListener onItemLongClickListener) {
        this.mItemLongClickInterface = onItemLongClickListener;
    }

    /**
     * Called from long presses in normal mode, just before the pressed item is selected.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick();
    }


}
