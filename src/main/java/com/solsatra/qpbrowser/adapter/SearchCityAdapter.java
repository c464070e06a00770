/*
 * Shows each string in mList as one row of item_layout_search_city, reusing inflated rows through
 * a holder in the view tag; the list must be non-null for getCount, getItem and getView.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsatra.qpbrowser.R;

import java.util.ArrayList;

/**
 * 搜索城市的Adapter
 * 
 */
public class SearchCityAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<String> mList;

	public SearchCityAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder viewHolder;

		// Only new rows are inflated and searched for tv_city_name; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new CityViewHolder();
			convertView = inflater.inflate(R.layout.item_layout_search_city, null);
			viewHolder.cityText = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CityViewHolder) convertView.getTag();
		}
		String cityText = mList.get(position);
		// Every bind sets the text, so a recycled row never keeps the previous city name.
		viewHolder.cityText.setText(cityText);
		return convertView;
	}

	private class CityViewHolder {
		private TextView cityText;
	}
}
