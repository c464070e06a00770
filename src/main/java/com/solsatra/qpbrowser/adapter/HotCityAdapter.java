/*
 * Shows each string of a fixed array as one city label, reusing rows through a holder in the tag
 * and choosing the label background from the night-mode flag on every bind.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;

public class HotCityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] mArray;
    private Context mContext;

    public HotCityAdapter(Context context, String[] array) {
        mContext = context;
        mArray = array;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The array is used as given; a null array makes getCount throw NullPointerException.
        return mArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityItemHolder holder;
        View itemView = convertView;
        // Only a new row is inflated and searched for its label; a recycled row brings its holder
        // from the tag.
        if (convertView == null) {
            holder = new CityItemHolder();
            itemView = inflater.inflate(R.layout.fragment_location_item2, null);
            holder.labelView = (TextView) itemView.findViewById(R.id.hotCity);
            itemView.setTag(holder);
        } else {
            holder = (CityItemHolder) itemView.getTag();
        }

        String cityName = mArray[position];
        holder.labelView.setText(cityName);
        // Both branches set a background, so a recycled row never keeps the other mode's drawable.
        if (BrowserApplication.isNightMode) {
            holder.labelView.setBackgroundResource(R.drawable.city_bgdark);
        } else {
            holder.labelView.setBackgroundResource((R.drawable.city_bg));
        }
        return itemView;
    }

    private class CityItemHolder {
        private TextView labelView;
    }
}
