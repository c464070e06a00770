/*
 * Shows UrlEntity titles as plain text rows and reports a tap on a title to a listener, along with
 * the title view and the row position. The position is read when the tap happens, not when the row
 * was bound. Taps on a row whose position is no longer known, such as one being removed, are
 * ignored.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class UrlTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list object, so changes to it show after the adapter is
     * notified.
     */
    private List<UrlEntity> urls = new ArrayList<>();

    private Context context;

    private OnItemClickListener clickListener;

    public UrlTextAdapter(List<UrlEntity> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        // The click listener is attached to the title view alone, not to the whole row.
        textViewHolder.title.setText(urls.get(position).getTitle());
        textViewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's current adapter position. clickListener must be set first, since a
                // null listener throws on click.
                int currentPosition = textViewHolder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                clickListener.onItemClick(textViewHolder.title, currentPosition);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the layout_ attributes on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.url_text_item, null, false);
        TextViewHolder holder = new TextViewHolder(view);
        return holder;
    }


    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.url_text_id);
        }
    }

    /**
     * Gets the tapped title view and the row's current position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
