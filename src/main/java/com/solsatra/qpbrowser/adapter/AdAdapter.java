/*
 * Binds a list of AdEntity domains to list rows, reusing inflated rows through a holder kept in
 * each row's tag. An edit flag, changed through setEdit, decides for each row whether the delete
 * control works and which background is shown. A tap on delete is passed to the registered
 * listener as the row position.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.entity.AdEntity;

import java.util.ArrayList;

public class AdAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<AdEntity> mlist;
    private Context mContext;
    private boolean misEdit;
    private OnItemClickListener mOnItemClickListener;

    public AdAdapter(ArrayList<AdEntity> list, Context context, boolean isEdit) {
        mInflater = LayoutInflater.from(context);
        this.mlist = list;
        this.mContext = context;
        this.misEdit = isEdit;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdItemHolder holder = null;
        View itemView = convertView;
        // A null convertView means no row can be reused, so a new one is inflated and its holder
        // cached in the tag; otherwise the cached holder saves the findViewById lookups.
        if (convertView == null) {
            holder = new AdItemHolder();
            itemView = mInflater.inflate(R.layout.fragment_adblocking_item, null);
            holder.domainText = (TextView) itemView.findViewById(R.id.domainText);
            holder.deleteButton = (TextView) itemView.findViewById(R.id.deleteButton);
            itemView.setTag(holder);
        } else {
            holder = (AdItemHolder) itemView.getTag();
        }
        AdEntity item = mlist.get(position);
        holder.domainText.setText(item.getDomain());
        // In edit mode a tap on the delete control reports this row's position;
        // setOnItemClickListener must have been called first, since the listener is used without a
        // null check.
        if (misEdit) {
            itemView.setBackgroundColor(Color.WHITE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position);
                }
            });
        } else {
            itemView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            // Clearing the listener matters because a recycled row may still carry the click
            // handler it got in edit mode.
            holder.deleteButton.setOnClickListener(null);
        }
        return itemView;
    }

    class AdItemHolder {
        TextView domainText;
        TextView deleteButton;
    }

    public void setEdit(boolean isEdit) {
        this.misEdit = isEdit;
        // Redrawing every visible row applies the new mode at once instead of only on later
        // scrolls.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListner) {
        this.mOnItemClickListener = onItemClickListner;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
