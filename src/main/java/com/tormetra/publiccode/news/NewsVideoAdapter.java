/*
 * Feeds a RecyclerView with up to six rows of videos, alternating with native express ads when any
 * are loaded. While adList is non-empty, getItemViewType makes every even position an ad slot
 * (type 5) and getItemCount doubles the row count to match. onBindViewHolder maps an odd position
 * p to video p / 2 and an even position to an ad index. updateAdList swaps in a new ad list and
 * rebinds every row, and clicks on a video row pass its play details to the
 * OnVideoItemClickListener.
 */
package com.tormetra.publiccode.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.NewsVideoBean;
import com.tormetra.publiccode.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewsVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NewsVideoBean.ResultBean> videoList;
    private Context context;
    /**
     * Read by the count, view-type and bind methods, so it must not be null.
     */
    private List adList;

    public NewsVideoAdapter(Context context, ArrayList<NewsVideoBean.ResultBean> videoList, List adList) {
        this.context = context;
        this.videoList = videoList;
        this.adList = adList;
    }

    /**
     * The row count, the view types and the video indexes all depend on whether ads exist, so the
     * whole list is refreshed instead of a range.
     */
    public void updateAdList(List adList) {
        this.adList = adList;
        notifyDataSetChanged();
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_browserplus, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.news_csj_ad_item_newssdk, parent, false);
                holder = new AdViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With ads, rows alternate ad, video, ad, video, so position 0 is an ad and position 1 is
        // video 0.
        if (position % 2 == 0) {
            if (adList.size() > 0) {
                return 5;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound while there are no videos.
        if (videoList.size() > 0) {
            if (videoList != null) {
                int type = getItemViewType(position);
                switch (type) {
                    case 0:
                        NewsVideoBean.ResultBean video;
                        // With ads, video rows sit at odd positions, so position / 2 maps 1 to 0,
                        // 3 to 1 and 5 to 2. Without ads, each position is its own video index.
                        if (adList.size() > 0) {
                            video = videoList.get(position / 2);
                        } else {
                            video = videoList.get(position);
                        }
                        VideoViewHolder viewHolder = (VideoViewHolder) holder;
                        if (AppUtils.isNightMode(context)) {
                            viewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                            viewHolder.author.setTextColor(Color.parseColor("#999999"));
                            viewHolder.divider.setBackgroundColor(Color.parseColor("#333333"));
                            viewHolder.browseLayout.setBackgroundColor(Color.parseColor("#111111"));
                        }
                        viewHolder.title.setText(video.getVideoname());
                        viewHolder.author.setText(video.getAuthor());
                        if (AppUtils.shouldBlockImages(context)) {
                            if (AppUtils.isNightMode(context)) {
                                viewHolder.thumbnail.setBackgroundColor(Color.parseColor("#232323"));
                            } else {
                                viewHolder.thumbnail.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            }
                        } else {
                            Glide.with(context).load(video.getThumbnailurl()).into(viewHolder.thumbnail);
                        }
                        // The listener is checked when the row is bound. Rows bound before
                        // setOnVideoItemClickListener get no click handler until they are bound
                        // again.
                        if (listener != null) {
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The play count is passed as text, made by string
                                    // concatenation.
                                    listener.onVideoItemClick(
                                            video.getPlayurl(),
                                            video.getVideoname(),
                                            video.getAuthor(),
                                            video.getPlaycount() + "",
                                            video.getThumbnailurl());
                                }
                            });
                        }
                        break;
                    case 5:
                        // Ad slots at positions 0, 2 and 4 take ads 0, 1 and 2; any position not
                        // listed is used as the ad index itself.
                        int adIndex = 0;
                        if (position == 0) {
                            adIndex = 0;
                        } else if (position == 2) {
                            adIndex = 1;
                        } else if (position == 4) {
                            adIndex = 2;
                        } else if (position == 6) {
                            adIndex = 0;
                        } else if (position == 8) {
                            adIndex = 1;
                        } else {
                            adIndex = position;
                        }
                        AdViewHolder adViewHolder = (AdViewHolder) holder;
                        if (AppUtils.isNightMode(context)) {
                            adViewHolder.adDivider.setBackgroundColor(Color.parseColor("#333333"));
                        }
                        // With fewer ads than this index, the holder keeps whatever it showed
                        // before.
                        if (adIndex >= adList.size()) {
                            return;
                        }
                        String sizeMessage = "onBindViewHolder: " + adList.size();
                        String positionMessage = "position: " + position;
                        TTNativeExpressAd ad = (TTNativeExpressAd) adList.get(adIndex);
                        if (adViewHolder.adContainer != null) {
                            adViewHolder.adContainer.setVisibility(View.VISIBLE);
                            View mNativeAdView = ad.getExpressAdView();
                            // An ad view that already has a parent is left where it is, even when
                            // that parent is another holder's container. Only a view with no
                            // parent replaces this container's contents.
                            if (mNativeAdView != null) {
                                if (mNativeAdView.getParent() != null) {
                                } else {
                                    adViewHolder.adContainer.removeAllViews();
                                    adViewHolder.adContainer.addView(mNativeAdView);
                                }
                            }
                        }
                        break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // At most six items, limited by the number of videos: one per item without ads, one per
        // two items with ads.
        if (adList.size() > 0) {
            // For example, with ads, 2 videos give min(6, 4) = 4 rows (ad, video 0, ad, video 1),
            // and 5 videos are cut to 6 rows that show videos 0 to 2.
            return Math.min(6, videoList.size() * 2);
        }
        return Math.min(6, videoList.size());
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView thumbnail;
        private final TextView author;
        private final TextView divider;
        private final RelativeLayout browseLayout;

        /**
         * The author text goes into the view with the single_time id, and browseLayout is the row
         * background that is darkened in night mode.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.single_title);
            thumbnail = itemView.findViewById(R.id.single_img);
            author = itemView.findViewById(R.id.single_time);
            divider = itemView.findViewById(R.id.divideLine_s);
            browseLayout = itemView.findViewById(R.id.browserp_relat);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;
        private View adDivider;

        public AdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.news_csj_ad_item_framelayout);
            adDivider = view.findViewById(R.id.news_csj_ad_item_framelayout_line);

        }
    }

    private OnVideoItemClickListener listener;

    public void setOnVideoItemClickListener(OnVideoItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the video's play URL, name, author, play count as text, and thumbnail URL.
     */
    public interface OnVideoItemClickListener {
        void onVideoItemClick(String playurl, String videoname, String author, String playcount, String thumbnailurl);
    }
}
