/*
 * Feeds a RecyclerView with news rows and, when ads are loaded, places native express ads between
 * them. getItemCount adds the two list sizes. getItemViewType makes every fourth position an ad
 * slot (type 5) while ads remain, and every other row a three-image row (type 1) or a one-image
 * row (type 0). getNewsPosition turns an adapter position back into a newsList index by
 * subtracting the ad slots before it. onBindViewHolder fills the holder that onCreateViewHolder
 * made for that type, and appendItems grows both lists and announces the added range.
 */
package com.tormetra.publiccode.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.NewsListBean;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.view.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this list with the caller's list reference, so the adapter reads
     * and appends to the caller's own list; the same holds for adList.
     */
    private ArrayList<NewsListBean> newsList = new ArrayList<>();
    private Context context;
    /**
     * Height in pixels given to each of the three images of a type 1 row.
     */
    int itemHeight;
    /**
     * With 4, ad slots fall at positions 3, 7, 11 and so on, for as long as there are ads to fill
     * them.
     */
    private int adInterval = 4;
    /**
     * Each element is cast to TTNativeExpressAd when bound, and ads fill the slots in list order.
     */
    private List adList = new ArrayList();

    public NewsListAdapter(ArrayList<NewsListBean> newsList, Context context, int itemHeight, int adInterval, List adList) {
        this.newsList = newsList;
        this.context = context;
        this.itemHeight = itemHeight;
        this.adList = adList;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm" time into a relative label followed by its unit suffix: whole
     * days if there is at least one (capped at 3), else whole hours, else whole minutes. Integer
     * division truncates, so a time 119 minutes ago gives hour 1, and a time 50 hours ago gives
     * day 2. A string that fails to parse gives an empty label.
     */
    public static String formatRelativeTime(String time) {
        // A new formatter is made for each call; it parses in the device's default time zone.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date parse = mFormat.parse(time);
            long delta = new Date().getTime() - parse.getTime();
            int day = (int) Math.floor(delta / (24 * 60 * 60 * 1000L));
            int hour = (int) Math.floor(delta / (60 * 60 * 1000L));
            int minute = (int) Math.floor(delta / (60 * 1000L));
            // Units are tested from largest to smallest, so only the largest non-zero one is
            // shown. A future time gives a zero or negative delta and falls through to minutes.
            if (day > 0) {
                if (day > 3) day = 3;
                return day + "天以前";
            } else if (hour > 0) {
                return hour + "小时以前";
            }
            return minute + "分钟以前";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The ad slot at position p uses ad p / 4, so position 3 gives ad 0 and position 7 gives ad 1.
     */
    public int getAdIndex(int position) {
        return position / 4;
    }

    /**
     * While ad slots continue, position / adInterval slots lie before a position. Once (position +
     * 1) / adInterval exceeds the ad count, all adSize ads lie before it. With 2 ads, position 2
     * gives 2, 4 gives 3, 8 gives 6 and 12 gives 10. In this class it is only called for positions
     * that are not ad slots.
     */
    public int getNewsPosition(int position) {
        if (adList != null && adList.size() > 0) {
            int adSize = adList.size();
            if (position <= 1) {
                return position;
            } else if ((position + 1) / adInterval <= adSize) {
                return position - position / adInterval;
            } else {
                return position - adSize;
            }
        }
        return position;
    }

    /**
     * Appends the news and ads, then reports positions from the old total to the new total as
     * inserted. For example, with 8 news and 2 ads already present, adding 4 news and 1 ad gives
     * startIndex 10 and a count of 15 - 10 = 5. Both adList and Ads must be non-null.
     */
    public void appendItems(List Ads, ArrayList<NewsListBean> list) {
        int startIndex = newsList.size() + adList.size();
        if (startIndex <= 0) startIndex = 0;
        else startIndex = adList.size() + newsList.size();
        newsList.addAll(list);
        adList.addAll(Ads);
        try {
            notifyItemRangeInserted(startIndex, newsList.size() + adList.size() - startIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Gives 0 for a null or empty newsList even when ads are loaded, so ads never appear
        // without news.
        if (newsList == null || newsList.size() == 0) return 0;
        else {
            return adList.size() + newsList.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (adList.size() > 0) {
            // A slot needs both the spacing and an ad left for it. With 2 ads, position 7 is an ad
            // slot (7 < 8), but position 11 falls through to a news row.
            if ((position + 1) % adInterval == 0 && position < adList.size() * 4) {
                return 5;
            }
            // A miniimgsize of "3" marks a three-image row and any other value gives a one-image
            // row; a null miniimgsize would throw here.
            if (newsList.get(getNewsPosition(position)).getMiniimgsize().equals("3")) {
                return 1;
            }
            return 0;
        } else {
            if (newsList.get(getNewsPosition(position)).getMiniimgsize().equals("3")) {
                return 1;
            }
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (newsList != null) {
            ArrayList<String> photoUrls;
            if (getItemViewType(position) == 5) {
                // An ad slot has no news item of its own; the last position may be one.
                photoUrls = new ArrayList<String>();
            } else if (adList.size() > 0) {
                NewsListBean data = newsList.get(getNewsPosition(position));
                photoUrls = new ArrayList<String>();
                String[] ss = data.getMiniimg().split("\\\"");
                for (int i = 0; i < ss.length; i++) {
                    if (ss[i].contains("http")) {
                        photoUrls.add(ss[i]);
                    }
                }
            } else {
                // With no ads, adapter positions equal newsList indexes, so no mapping is needed.
                NewsListBean data = newsList.get(position);
                photoUrls = new ArrayList<String>();
                String[] ss = data.getMiniimg().split("\\\"");
                for (int i = 0; i < ss.length; i++) {
                    if (ss[i].contains("http")) {
                        photoUrls.add(ss[i]);
                    }
                }
            }
            // Each case casts holder, so this type must match the type that onCreateViewHolder
            // used to build the holder.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    NewsListBean newsListBean = newsList.get(getNewsPosition(position));
                    final SinglePicViewHolder singlePicViewHolder = (SinglePicViewHolder) holder;
                    if (AppUtils.isNightMode(context)) {
                        singlePicViewHolder.divider.setBackgroundColor(Color.parseColor("#333333"));
                        singlePicViewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                        singlePicViewHolder.time.setTextColor(Color.parseColor("#999999"));
                    }
                    singlePicViewHolder.title.setText(newsListBean.getTopic());
                    singlePicViewHolder.time.setText(formatRelativeTime(newsListBean.getNewsdate()));
                    // With no URLs the image view is left as it is. When images are blocked, a
                    // plain background matching the colour mode is shown instead of loading.
                    if (photoUrls.size() != 0) {
                        if (AppUtils.shouldBlockImages(context)) {
                            if (AppUtils.isNightMode(context)) {
                                singlePicViewHolder.image.setBackgroundColor(Color.parseColor("#232323"));
                            } else {
                                singlePicViewHolder.image.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            }
                        } else {
                            Glide.with(context).load(photoUrls.get(0)).into(singlePicViewHolder.image);
                        }
                    }

                    try {
                        // The listener field is read when the row is clicked, so a listener set
                        // after binding still gets the click. It receives the adapter position,
                        // which differs from the newsList index once ads come before the row.
                        singlePicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onNewsItemClick(position, newsListBean.getNewsid(), singlePicViewHolder.itemView);
                            }
                        });
                    } catch (Throwable throwable) {
                        throwable.fillInStackTrace();
                    }


                    break;
                case 1:
                    final NewsListBean newsListBean1 = newsList.get(getNewsPosition(position));
                    String bindMessage = "onBindViewHolder1111111: " + position + "            " + getNewsPosition(position);
                    final ThirdPicViewHolder thirdPicViewHolder = (ThirdPicViewHolder) holder;
                    if (AppUtils.isNightMode(context)) {
                        thirdPicViewHolder.divider.setBackgroundColor(Color.parseColor("#333333"));
                        thirdPicViewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                        thirdPicViewHolder.time.setTextColor(Color.parseColor("#999999"));
                    }
                    String newssource = newsListBean1.getNewssource();
                    // In three-image rows the time view shows the news source rather than a time.
                    thirdPicViewHolder.time.setText(newssource);
                    String topic = newsListBean1.getTopic();
                    thirdPicViewHolder.title.setText(topic);
                    // This test matches the one that made this a type 1 row, so it holds for every
                    // row that reaches this case.
                    if (newsListBean1.getMiniimgsize().equals("3")) {
                        ViewGroup.LayoutParams params = thirdPicViewHolder.firstImage.getLayoutParams();
                        // The same params object is given to all three images, so each one gets
                        // itemHeight.
                        params.height = itemHeight;
                        thirdPicViewHolder.firstImage.setLayoutParams(params);
                        thirdPicViewHolder.thirdImage.setLayoutParams(params);
                        thirdPicViewHolder.secondImage.setLayoutParams(params);
                        if (AppUtils.shouldBlockImages(context)) {
                            if (AppUtils.isNightMode(context)) {
                                thirdPicViewHolder.firstImage.setBackgroundColor(Color.parseColor("#232323"));
                                thirdPicViewHolder.thirdImage.setBackgroundColor(Color.parseColor("#232323"));
                                thirdPicViewHolder.secondImage.setBackgroundColor(Color.parseColor("#232323"));
                            } else {
                                thirdPicViewHolder.firstImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                                thirdPicViewHolder.thirdImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                                thirdPicViewHolder.secondImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            }

                        } else {
                            // photoUrls needs at least three URLs here; URL 1 goes to thirdImage
                            // and URL 2 goes to secondImage.
                            Glide.with(context).load(photoUrls.get(0)).into(thirdPicViewHolder.firstImage);
                            Glide.with(context).load(photoUrls.get(1)).into(thirdPicViewHolder.thirdImage);
                            Glide.with(context).load(photoUrls.get(2)).into(thirdPicViewHolder.secondImage);
                        }

                    }
                    try {
                        thirdPicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onNewsItemClick(position, newsListBean1.getNewsid(), thirdPicViewHolder.itemView);
                            }
                        });
                    } catch (Throwable throwable) {
                        throwable.fillInStackTrace();
                    }
                    break;
                case 5:

                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    if (AppUtils.isNightMode(context)) {
                        adViewHolder.adDivider.setBackgroundColor(Color.parseColor("#333333"));
                    }
                    int adIndex = getAdIndex(position);
                    if (adIndex >= adList.size()) {
                        return;
                    }
                    // The cast requires every adList element to be a TTNativeExpressAd.
                    TTNativeExpressAd ad = (TTNativeExpressAd) adList.get(adIndex);
                    if (adViewHolder.adContainer != null) {
                        adViewHolder.adContainer.setVisibility(View.VISIBLE);
                        // If the SDK returns no view, the container is made visible but its
                        // contents are left untouched.
                        View mNativeAdView = ad.getExpressAdView();
                        if (mNativeAdView != null) {
                            // An ad view already in this container is left where it is. One still
                            // in another holder's container is taken out of it first, as adding a
                            // view that already has a parent throws IllegalStateException.
                            if (mNativeAdView.getParent() == adViewHolder.adContainer) {
                            } else {
                                if (mNativeAdView.getParent() != null) {
                                    ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
                                }
                                adViewHolder.adContainer.removeAllViews();
                                adViewHolder.adContainer.addView(mNativeAdView);
                                adViewHolder.adContainer.setVisibility(View.VISIBLE);
                                adViewHolder.adDivider.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    break;


            }
        }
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
                view = inflater.inflate(R.layout.singlepic_item_sing, parent, false);
                holder = new SinglePicViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.thirdpic_item_brow, parent, false);
                holder = new ThirdPicViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.news_csj_ad_item_newssdk, parent, false);
                holder = new AdViewHolder(view);
                break;
        }
        return holder;
    }

    private class SinglePicViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView time;
        private final TextView divider;

        public SinglePicViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.single_img);
            title = itemView.findViewById(R.id.single_title);
            time = itemView.findViewById(R.id.single_time);
            divider = itemView.findViewById(R.id.divideLine_s);
        }
    }

    /**
     * Holds the title, the three images and the source text of a type 1 row; the layout's second
     * and third image views are bound to secondImage and thirdImage.
     */
    public class ThirdPicViewHolder extends RecyclerView.ViewHolder {
        private final MyTextView title;
        private final ImageView firstImage;
        private final ImageView secondImage;
        private final ImageView thirdImage;
        private final TextView time;
        private final TextView divider;

        public ThirdPicViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.third_title);
            firstImage = itemView.findViewById(R.id.third_img1);
            secondImage = itemView.findViewById(R.id.third_img2);
            thirdImage = itemView.findViewById(R.id.third_img3);
            time = itemView.findViewById(R.id.third_time);
            divider = itemView.findViewById(R.id.divideLine_third);

        }
    }

    /**
     * Holds the container that the ad's view is moved into and the divider under it.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;
        private View adDivider;

        public AdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.news_csj_ad_item_framelayout);
            adDivider = view.findViewById(R.id.news_csj_ad_item_framelayout_line);

        }
    }

    private OnNewsItemClickListener listener;

    public void setOnNewsItemClickListener(OnNewsItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position, the item's newsid and the row view that was clicked.
     */
    public interface OnNewsItemClickListener {
        void onNewsItemClick(int position, String newsid, View view);
    }
}
