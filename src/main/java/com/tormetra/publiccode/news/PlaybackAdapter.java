/*
 * RecyclerView adapter that shows NewsVideoBean results as rows with thumbnail, author, title and
 * a minutes : seconds duration. Each bind applies night-mode colors, then either loads the
 * thumbnail with Glide or, when images are blocked, only paints a placeholder color, and wires a
 * row click to the listener if one was set. The list given to the constructor is held by
 * reference, so changes to it appear only after the usual RecyclerView notify call.
 */
package com.tormetra.publiccode.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.NewsVideoBean;
import com.tormetra.publiccode.util.AppUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 视频播放界面的视频列表适配器
 */
public class PlaybackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<NewsVideoBean.ResultBean> items;
    /**
     * Read at bind time, so it must be set before rows are bound; a row bound while it is null
     * gets no click handler from that bind.
     */
    private com.tormetra.publiccode.news.PlaybackAdapter.OnVideoClickListener clickListener;


    public PlaybackAdapter(Context context, ArrayList<NewsVideoBean.ResultBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Treats the input as milliseconds and returns minutes within the hour and seconds, each
     * padded to two digits, dropping whole hours. For example 3725000 gives seconds 3725000 %
     * 60000 / 1000 = 5 and minutes 3725000 % 3600000 / 60000 = 2, so "02 : 05"; input that
     * Long.parseLong cannot read throws NumberFormatException.
     */
    public static  String formatDuration(String input) {
        long duration = Long.parseLong(input);
        int seconds = (int) (duration % 60000 / 1000);
        String stringSeconds;
        // For seconds from 0 to 9 the remainder equals the value itself, which is exactly when a
        // leading zero is added.
        if (seconds % 10 == seconds)
            stringSeconds = "0" + seconds;
        else stringSeconds = seconds + "";
        int minutes = (int) (duration % 3600000 / 60000);

        String stringMinutes;
        if (minutes % 10 == minutes)
            stringMinutes = "0" + minutes;
        else stringMinutes = minutes + "";
        return stringMinutes + " : " + stringSeconds;
    }

    public void setClickListener(com.tormetra.publiccode.news.PlaybackAdapter.OnVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        NewsVideoBean.ResultBean item = items.get(position);
        com.tormetra.publiccode.news.PlaybackAdapter.PlaybackViewHolder itemViewHolder = (com.tormetra.publiccode.news.PlaybackAdapter.PlaybackViewHolder) holder;
        // Colors are set only for night mode; in day mode the row keeps the colors from its
        // layout.
        if (AppUtils.isNightMode(context)) {
            itemViewHolder.titleText.setTextColor(Color.parseColor("#FFFFFF"));
            itemViewHolder.authorText.setTextColor(Color.parseColor("#999999"));
            itemViewHolder.divider.setBackgroundColor(Color.parseColor("#222222"));
            itemViewHolder.playContainer.setBackgroundColor(Color.parseColor("#111111"));

        }
        if (AppUtils.shouldBlockImages(context)) {//为真时不加载缩略图，只设置底色
            if (AppUtils.isNightMode(context)) {
                itemViewHolder.titleText.setTextColor(Color.parseColor("#FFFFFF"));
                itemViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#232323"));
            } else {
                itemViewHolder.titleText.setTextColor(Color.parseColor("#111111"));
                itemViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }
        } else {

            // Glide binds the request to this ImageView, replacing any earlier load for the view
            // when a recycled row is bound again.
            Glide.with(context).load(item.getThumbnailurl()).into(itemViewHolder.thumbnail);
        }
        itemViewHolder.authorText.setText(item.getAuthor());
        itemViewHolder.titleText.setText(item.getVideoname());
        // getDuration is turned into a string so formatDuration can parse it back as milliseconds.
        itemViewHolder.durationText.setText(formatDuration(item.getDuration() + ""));
        if (clickListener != null) {
            // The listener captures this position's item, so a click reports that video's play
            // URL, title, author, play count as text and thumbnail URL.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onVideoClick(item.getPlayurl(), item.getVideoname(), item.getAuthor(), item.getPlaycount() + "", item.getThumbnailurl());
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the row's root element are not applied
        // when it is inflated.
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_playback, null, false);
        return new com.tormetra.publiccode.news.PlaybackAdapter.PlaybackViewHolder(v);
    }


    /**
     * Receives the clicked video's details, with the play count already converted to a string.
     */
    public interface OnVideoClickListener {
        void onVideoClick(String url, String title, String author, String playcount, String thumbnailurl);
    }


    /**
     * Looks up the row's child views once per holder, so each later bind reuses them without
     * searching again.
     */
    public class PlaybackViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView authorText;
        private final TextView titleText;
        private final TextView durationText;
        private final View divider;
        private final ConstraintLayout playContainer;

        public PlaybackViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.url_video_image);

            authorText = itemView.findViewById(R.id.aut_name);
            durationText = itemView.findViewById(R.id.time_video_tx);
            titleText = itemView.findViewById(R.id.title_tv_playback);


            divider = itemView.findViewById(R.id.view_s);
            playContainer = itemView.findViewById(R.id.play_cons);
        }
    }
}
