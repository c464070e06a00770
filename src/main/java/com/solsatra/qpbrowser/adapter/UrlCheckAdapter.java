/*
 * Shows UrlEntity titles in a list, where a row's check mark is visible only when its entity
 * reports isCheck. Taps are passed to a listener with the row container and position. The adapter
 * never changes the check state itself, so the listener must update the entities and refresh the
 * list before a new check mark appears.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.BrowserApplication;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class UrlCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list object, so changes to it show after the adapter is
     * notified.
     */
    private List<UrlEntity> urls = new ArrayList<>();

    private Context context;

    /**
     * Receives row taps. It must be set before a row is tapped.
     */
    private OnItemClickListener clickListener;

    public UrlCheckAdapter(List<UrlEntity> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }


    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
        // The background is chosen on every bind from BrowserApplication.isNightMode, so a
        // change shows only after the next refresh.
        if (BrowserApplication.isNightMode) {
            checkViewHolder.container.setBackgroundResource(R.drawable.url_check_item_select_bg_party);
        } else {
            checkViewHolder.container.setBackgroundResource(R.drawable.url_check_item_select_bg);
        }
        checkViewHolder.title.setText(urls.get(position).getTitle());

        if (urls.get(position).isCheck()) {
            checkViewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkViewHolder.checkIcon.setVisibility(View.GONE);
        }
        // Passes the position the row was bound at, not a position read when the tap happens.
        checkViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(checkViewHolder.container, position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the layout_ attributes on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.url_check_item, null, false);
        CheckViewHolder holder = new CheckViewHolder(view);
        return holder;
    }


    class CheckViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RelativeLayout container;
        ImageView checkIcon;

        public CheckViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tile_id);
            container = itemView.findViewById(R.id.url_check_container);
            checkIcon = itemView.findViewById(R.id.check_id);

        }
    }

    /**
     * Gets the tapped container view and the row position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
