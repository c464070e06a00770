/*
 * Feeds a RecyclerView with a news list that mixes news rows, native ads from three ad SDKs and
 * one trailing footer row. getItemCount and getItemViewType lay out the positions. Ads go at
 * positions 1, 6, 11 and so on, and the footer is always last. toNewsIndex and toAdIndex turn a
 * row position back into an index into newsList or adList. onCreateViewHolder inflates a layout
 * for each view type, and onBindViewHolder fills news rows, attaches ad views and records exposure
 * and analytics events. setAdList swaps the ads and triggers a full refresh, which moves every
 * news row after the first ad slot.
 */
package com.solsatra.qpbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.report.DataReporter;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * adInterval (5) is the spacing between ad slots, and adList holds ad objects of mixed SDK types
 * in slot order. The first ad sits at position 1 and each later ad sits 5 rows after the previous
 * one.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //广告插入间隔
    private int adInterval = 5;
    //广告列表
    private List adList = new ArrayList<>();
    private Context context;
    /**
     * News items shown in order. It is held by reference, so the caller must notify the adapter
     * after it changes the list.
     */
    private List<NewsBean> newsList;
    private ItemClickListener itemClickListener;
    /**
     * Read only inside the ad listener callbacks in onBindViewHolder.
     */
    private String pageTag = "homefragment";
    /**
     * Filled in the constructor with the theme's list item background attribute.
     */
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme;
    LayoutInflater inflater;
    /**
     * Image size from the constructor. Single-image rows use both values, and three-image rows use
     * only the height.
     */
    int itemWidth;
    int itemHeight;
    /**
     * Selects the row style and reporting. "38" shows video rows, "0" turns on position exposure
     * events, and a match with HomeFragment.channelId turns on news reporting. It must not be null
     * once news exists, because getItemViewType calls equals on it.
     */
    private String channel;

    /**
     * The context is used for inflating, resources and image loading. SDK ads of view type 7 also
     * cast it to Activity, so a non-Activity context makes their binding fail.
     */
    public NewsAdapter(List<NewsBean> newsList, Context context, int width, int height, String channel) {
        theme = context.getTheme();
        theme.resolveAttribute(R.attr.listItemBackgroundDrawable, typedValue, true);
        this.newsList = newsList;
        inflater = LayoutInflater.from(context);
        this.itemHeight = height;
        this.itemWidth = width;
        this.context = context;
        this.channel = channel;
    }

    /**
     * Picks the ad view type from the runtime class of the ad in this slot: 3 for
     * NativeExpressADView, 5 for TTNativeExpressAd, 7 for STTNativeAdData. Any other object also
     * maps to 3.
     */
    private int getAdItemType(int position) {
        int adIndex = toAdIndex(position);
        if (adList.get(adIndex) instanceof NativeExpressADView) {
            return 3;
        } else if (adList.get(adIndex) instanceof TTNativeExpressAd) {
            return 5;
        } else if (adList.get(adIndex) instanceof STTNativeAdData) {
            return 7;
        }
        return 3;
    }

    /**
     * Takes a news index, not a row position. It logs one event for each of the first five news
     * items (indexes 0 to 4) and ignores later ones.
     */
    private void reportExposure(int position) {
        if (position == 0) {
            BrowserUtils.logEvent("firstexposure");
        }
        if (position == 1) {
            BrowserUtils.logEvent("secondexposure");
        }
        if (position == 2) {
            BrowserUtils.logEvent("thirdexposure");
        }
        if (position == 3) {
            BrowserUtils.logEvent("fourthexposure");
        }
        if (position == 4) {
            BrowserUtils.logEvent("fifthexposure");
        }
    }

    /**
     * Hard-codes 5 rather than reading adInterval, so the two must change together. Position 1
     * maps to 0, 6 to 1 and 11 to 2.
     */
    public int toAdIndex(int itemPos) {//条目位置转换为广告下标
        return (itemPos - 1) / 5;
    }

    /**
     * Indexes newsList directly, so the caller must pass a news index from toNewsIndex, not a row
     * position.
     */
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public int getItemCount() {
        // With no news the only row is the footer, so getItemViewType returns 6 for position 0.
        if (newsList == null || newsList.size() == 0) {
            return 1;//加载项
        }
        // Without ads every row is news, plus one footer.
        if (adList == null || adList.size() <= 0) {
            return newsList.size() + 1;
        } else {
            // Number of ad rows added to the count. With 40 news and 3 ads, 40 > 12, so 3 ads are
            // inserted and the count is 44. With 10 news and 3 ads, all 3 ad slots fall within the
            // rows, so the count is 14.
            int intervalCount = adList.size();
            int newsSize = newsList.size();
            // (newsSize + 3) / 4 caps the ads by how much news there is. With 5 news and 3 ads, (5
            // + 3) / 4 = 2, and 5 > 12 is false, so 2 ads are inserted and the count is 8.
            int insertCount = Math.min(intervalCount, (newsSize + adInterval - 2) / (adInterval - 1));
            if (newsSize > 4 * intervalCount) {
                insertCount = intervalCount;
            }
            return newsSize + insertCount + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer in every case, including when the list is empty.
        if (position == this.getItemCount() - 1) {
            return 6;
        }
        int adSize = adList.size();
        int itemIdx = position - 1;
        // itemIdx is measured from position 1, so ad slots are the positions where itemIdx is a
        // multiple of adInterval. adCount is the zero-based number of that slot.
        int adCount = itemIdx / adInterval;//广告的个数，0也算一个
        if (adSize > 0) {
            // Of the first four positions only position 1 can be an ad. Position 0 is always the
            // first news item.
            if (position < adInterval) {
                if (position == 1) {//头部广告的插入位置
                    return getAdItemType(position);
                } else {
                    if (channel.equals("38")) {
                        return 2;
                    }
                    // News rows with miniimgsize "3" use the three-image layout (type 1), and all
                    // others use the single-image layout (type 0).
                    return TextUtils.equals(newsList.get(toNewsIndex(position)).getMiniimgsize(), "3") ? 1 : 0;
                }
            } else {
                // Positions 6, 11, 16 and so on are ads only while an ad exists for that slot.
                // With 2 ads, position 6 is ad index 1 and shows an ad. Position 11 would need a
                // third ad, so it falls through to a news row.
                if (adCount > 0 //广告序号>=1
                        && itemIdx % adInterval == 0//此条数据是广告必须满足的公式
                        && adCount + 1 <= adSize //广告maxId>要显示的广告序号
                ) {
                    return getAdItemType(position);
                } else {
                    if (channel.equals("38")) {
                        return 2;
                    }
                    return TextUtils.equals(newsList.get(toNewsIndex(position)).getMiniimgsize(), "3") ? 1 : 0;
                }
            }
        } else {
            // Without ads, position equals news index.
            if (channel.equals("38")) {
                return 2;
            }
            return TextUtils.equals(newsList.get(toNewsIndex(position)).getMiniimgsize(), "3") ? 1 : 0;
        }
    }

    /**
     * Counts the ad slots at or before itemPos and subtracts them from the position. Only news
     * positions should be passed in.
     */
    public int toNewsIndex(int itemPos) {
        if (adList != null && adList.size() > 0) {
            int adSize = adList.size();
            // Position 0 is news 0, and position 1 returns itself even though it is an ad slot.
            if (itemPos <= 1) {
                return itemPos;
            } else {
                int idx = itemPos - 1;
                // Past the last ad slot, every ad is behind the row. With 2 ads, position 12 has
                // idx 11 and 11/5 = 2 > 1, so it maps to news 12 - 2 = 10.
                if (idx / adInterval > adSize - 1) {
                    return itemPos - adSize;
                } else {
                    // Before the last ad slot, idx / adInterval + 1 ads come first. Position 7
                    // gives idx 6, so it maps to news 7 - 1 - 1 = 5.
                    return itemPos - idx / adInterval - 1;
                }
            }
        } else {
            return itemPos;
        }
    }

    /**
     * The whole list is replaced rather than appended to, and a full refresh is needed because
     * every position after an ad slot changes meaning.
     */
    public void setAdList(List adList) {
        this.adList = adList;
        super.notifyDataSetChanged();
    }

    public void updateFooter(boolean visible) {
        // This is always true because getItemCount is at least 1. The footer rebinds to pick up
        // DeviceUtils.enabled.
        if (getItemCount() > 0) {
            super.notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RecyclerView.ViewHolder viewHolder = holder;
        try {
            //传递点击事件出去
            if (itemClickListener != null && getItemViewType(position) != 6) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            itemClickListener.onItemClick(position, holder.itemView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            int viewType = getItemViewType(position);

            // Only the news layouts in channel "0" report, and they report by news index, so ad
            // rows do not shift the ordinal events.
            if ("0".equals(channel) && (viewType == 0 || viewType == 1 || viewType == 4)) {//统一上报埋点
                reportExposure(toNewsIndex(position));
            }

            switch (viewType) {
                case 0: {
                    SingleImageNewsViewHolder holder1 = (SingleImageNewsViewHolder) viewHolder;
                    ViewGroup.LayoutParams params = holder1.image.getLayoutParams();
                    // The image is sized from the constructor's width and height on every bind,
                    // because recycled holders keep whatever size they had before.
                    params.height = itemHeight;
                    params.width = itemWidth;
                    holder1.image.setLayoutParams(params);
                    int newIndex = toNewsIndex(position);
                    if (BrowserApplication.isNightMode) {
                        holder1.image.setAlpha(0.6f);
                        holder1.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        holder1.title.setTextColor(Color.parseColor("#999999"));
                    } else {
                        holder1.image.setAlpha(1f);
                        holder1.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        holder1.title.setTextColor(Color.parseColor("#424242"));
                    }
                    holder1.title.setText(newsList.get(newIndex).getTopic());

                    holder1.time.setText(BrowserUtils.formatTimeAgo(newsList.get(newIndex).getNewsdate()));
                    // The first two news items show the "just now" text in place of their
                    // formatted time.
                    if (newIndex < 2) {
                        holder1.time.setText("刚刚");
                    }
                    holder1.source.setText(newsList.get(newIndex).getNewssource());
                    // Assumes the item has at least one mini image, and the three-image row below
                    // assumes at least three. A shorter list throws and is caught by the outer
                    // catch.
                    ImageLoader.loadNewsImage(context, newsList.get(newIndex).getMiniimgList().get(0).getSrc(), holder1.image);
                    BrowserUtils.logEvent("HomeIKSShowAction");
                    // Items with abilitytype "4" in the home channel also send a rec_show event
                    // keyed "1_" plus the news id, with the item's request id.
                    if ("4".equals(newsList.get(newIndex).getAbilitytype()) && HomeFragment.channelId.equals(channel)) {
                        DataReporter.reportEvent(context, "1_" + newsList.get(newIndex).getDnewsid(), "rec_show", newsList.get(newIndex).getRequestid(), 0, 0);
                        BrowserUtils.logEvent("HomeDGShowAction");
                        String exposureLog = "达观新闻曝光——" + position;
                    }

                    // Queues a show record for each home channel news row each time it binds, so a
                    // row that scrolls back into view is queued again.
                    if (HomeFragment.channelId.equals(channel)) {//新闻流上报
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channel, newsList.get(newIndex).getDnewsid(), "show", "0");
                    }
                    break;
                }
                case 1: {
                    ThreeImageNewsViewHolder holder2 = (ThreeImageNewsViewHolder) viewHolder;

                    // The icon is hidden on every bind, and one shared layout params object gives
                    // all three images the same height.
                    holder2.baiduIcon.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutparams = holder2.image1.getLayoutParams();
                    layoutparams.height = itemHeight;
                    holder2.image1.setLayoutParams(layoutparams);
                    holder2.image2.setLayoutParams(layoutparams);
                    holder2.image3.setLayoutParams(layoutparams);
                    int newIndex = toNewsIndex(position);
                    if (BrowserApplication.isNightMode) {
                        holder2.image1.setAlpha(0.6f);
                        holder2.image2.setAlpha(0.6f);
                        holder2.image3.setAlpha(0.6f);
                        holder2.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        holder2.title.setTextColor(Color.parseColor("#999999"));
                    } else {
                        holder2.image1.setAlpha(1f);
                        holder2.image2.setAlpha(1f);
                        holder2.image3.setAlpha(1f);
                        holder2.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        holder2.title.setTextColor(Color.parseColor("#424242"));
                    }
                    holder2.title.setText(newsList.get(newIndex).getTopic());
                    holder2.time.setText(BrowserUtils.formatTimeAgo(newsList.get(newIndex).getNewsdate()));
                    if (newIndex < 2) {
                        holder2.time.setText("刚刚");
                    }
                    holder2.source.setText(newsList.get(newIndex).getNewssource());
                    ImageLoader.loadNewsImage(context, newsList.get(newIndex).getMiniimgList().get(0).getSrc(), holder2.image1);
                    ImageLoader.loadNewsImage(context, newsList.get(newIndex).getMiniimgList().get(1).getSrc(), holder2.image2);
                    ImageLoader.loadNewsImage(context, newsList.get(newIndex).getMiniimgList().get(2).getSrc(), holder2.image3);
                    BrowserUtils.logEvent("HomeIKSShowAction");
                    if ("4".equals(newsList.get(newIndex).getAbilitytype()) && HomeFragment.channelId.equals(channel)) {
                        DataReporter.reportEvent(context, "1_" + newsList.get(newIndex).getDnewsid(), "rec_show", newsList.get(newIndex).getRequestid(), 0, 0);
                        BrowserUtils.logEvent("HomeDGShowAction");
                        String exposureLog = "达观新闻曝光——" + position;
                    }
                    if (HomeFragment.channelId.equals(channel)) {//新闻流上报
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channel, newsList.get(newIndex).getDnewsid(), "show", "0");
                    }
                    break;
                }
                case 2: {
                    VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                    int newsIndex = toNewsIndex(position);
                    if (BrowserApplication.isNightMode) {
                        videoViewHolder.cover.setAlpha(0.6f);
                        videoViewHolder.title.setTextColor(Color.parseColor("#999999"));
                        videoViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                    } else {
                        videoViewHolder.cover.setAlpha(1f);
                        videoViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        videoViewHolder.title.setTextColor(Color.parseColor("#424242"));
                    }
                    videoViewHolder.title.setText(newsList.get(newsIndex).getVideoName());
                    videoViewHolder.author.setText(newsList.get(newsIndex).getAuthor());
                    videoViewHolder.time.setText(BrowserUtils.formatDuration(newsList.get(newsIndex).getDuration()));
                    // String concatenation turns the numeric play count into text.
                    videoViewHolder.hot.setText("" + newsList.get(newsIndex).getPlayCount());
                    ImageLoader.loadNewsImage(context, newsList.get(newsIndex).getThumbnailUrl(), videoViewHolder.cover);
                    break;
                }
                case 3: {
                    GdtAdViewHolder gdtHolder = (GdtAdViewHolder) viewHolder;
                    // A nonzero AppConstants.counterS overrides the ad container height, and zero
                    // keeps the layout's height.
                    if (AppConstants.counterS != 0) {
                        gdtHolder.container.getLayoutParams().height = AppConstants.counterS;
                    }
                    int adIndex = toAdIndex(position);
                    // Guards against a view type computed before adList was replaced by a shorter
                    // list.
                    if (adIndex < adList.size()) {
                        NativeExpressADView adView = (NativeExpressADView) adList.get(adIndex);
                        // Returning here skips re-adding a view the container already shows. The
                        // return exits the whole bind, which is harmless because it is the last
                        // step for this type.
                        if (gdtHolder.container.getChildCount() > 0 && gdtHolder.container.getChildAt(0) == adView) {//如果之前广告是同一个，则不再添加
                            return;
                        }
                        if (gdtHolder.container.getChildCount() > 0) {
                            gdtHolder.container.removeAllViews();
                        }
                        // A View can have only one parent, and addView throws if the ad view is
                        // still attached to a holder it was recycled from, so it is detached
                        // first.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        gdtHolder.container.addView(adView);
                    }
                    break;
                }
                case 5: {
                    CsjAdViewHolder csjHolder = (CsjAdViewHolder) viewHolder;
                    int adIndex = toAdIndex(position);
                    if (adIndex < adList.size()) {
                        TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) adList.get(adIndex);
                        if (null != csjHolder.container) {
                            View adView = ttNativeExpressAd.getExpressAdView();
                            // The express view is moved in only when it has no parent. Otherwise
                            // the container keeps what it already shows.
                            if (null != adView && adView.getParent() == null) {
                                csjHolder.container.removeAllViews();
                                csjHolder.container.addView(adView);
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    FooterViewHolder holder3 = (FooterViewHolder) viewHolder;
                    // DeviceUtils.enabled picks between the end-of-list text and the loading text,
                    // and updateFooter rebinds this row to refresh it.
                    if (DeviceUtils.enabled) {
                        holder3.loadingText.setText("到底啦...");
                    } else {
                        holder3.loadingText.setText("加载中...");
                    }

                    break;
                }
                case 7: {
                    SttAdViewHolder adViewHolder = (SttAdViewHolder) viewHolder;
                    int adIndex = toAdIndex(position);
                    if (adIndex < adList.size()) {
                        final STTNativeAdData nativeAdData = (STTNativeAdData) adList.get(adIndex);
                        // A recycled ad is skipped, which leaves the container's earlier content
                        // as it was.
                        if (nativeAdData.isRecycled()) {
                            return;
                        }

                        FrameLayout.LayoutParams params = null;
                        View view;
                        // An empty container gets a freshly inflated ad layout. Otherwise its
                        // first child is rebound in place.
                        final boolean viewShouldInflate = !(adViewHolder.container.getChildCount() != 0);
                        if (viewShouldInflate) {
                            view = View.inflate(context, R.layout.news_polymerization_ad_item_newssdk, null);
                        } else {
                            view = adViewHolder.container.getChildAt(0);
                        }

                        TextView title = (TextView) view.findViewById(R.id.express_ad_title);
                        ImageView img = (ImageView) view.findViewById(R.id.express_ad_iv);
                        if (AppConstants.counterS != 0) {
                            img.getLayoutParams().height = AppConstants.counterS;
                        }

                        List<View> clickViews = new ArrayList<>();
                        clickViews.add(img);
                        clickViews.add(title);

                        title.setText(nativeAdData.getDesc());

                        // Falls back to the icon URL when the ad has no image URL.
                        ImageLoader.loadNewsImage(context, TextUtils.isEmpty(nativeAdData.getImageUrl()) ? nativeAdData.getIconUrl() : nativeAdData.getImageUrl(), img);
                        // 复用已有视图时才传入布局参数
                        if (!viewShouldInflate) {
                            params = new FrameLayout.LayoutParams(0, 0);
                        }

                        // Casts the context, so ad rows need an Activity context. Otherwise the
                        // exception is reported by the outer catch.
                        nativeAdData.bindActivity((Activity) context);
                        // bindView returns the view to attach, which is then placed into the
                        // container below.
                        View nativeView = nativeAdData.bindView(view, null, params, clickViews, new STTNativeAdListener() {
                            @Override
                            public void onADExposed() {
                                String tag = pageTag;
                            }

                            @Override
                            public void onADClicked() {
                                // A click sends a report request tagged with the platform and ad
                                // type, but only when recording user actions is switched on in
                                // ConfigPrefs.
                                if (ConfigPrefs.isRecordUserActionOn(context)) {
                                    HttpClient.get(context, SearchUrlTracker.buildReportUrl(context, "click") + "&adplatform=stt&adtype=信息流");
                                }
                                String tag = pageTag;
                            }

                            @Override
                            public void onAdError(STTAdError error) {
                                String tag = pageTag;
                                String message = "onADError error = " + error;
                            }
                        });
                        // When reusing, the container's old child is removed before the returned
                        // view is added, so the container ends up with exactly one child.
                        if (!viewShouldInflate) {
                            adViewHolder.container.removeAllViews();
                        }
                        // Detaching first avoids addView's exception for a view that already has a
                        // parent.
                        if (nativeView.getParent() != null) {
                            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                        }
                        adViewHolder.container.addView(nativeView);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, not only Exception, so errors during binding are also reported
            // rather than thrown to RecyclerView.
            MobclickAgent.reportError(context, e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (position) {
            case 0:
                //普通单图
                view = inflater.inflate(R.layout.item_posts_list_njq_single, viewGroup, false);
                holder = new SingleImageNewsViewHolder(view);
                break;
            case 1:
                //普通三图
                view = inflater.inflate(R.layout.item_posts_list_njq, viewGroup, false);
                holder = new ThreeImageNewsViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_news_video, viewGroup, false);
                holder = new VideoViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.widget_adview_infoflow, viewGroup, false);
                holder = new GdtAdViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_posts_list_njq, viewGroup, false);
                holder = new ThreeImageSimpleViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.infoflow_ad_view, viewGroup, false);
                holder = new CsjAdViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.home_listview_footer, viewGroup, false);
                holder = new FooterViewHolder(view);
                break;

            case 7:
                // Inflated with a null parent, so the root's layout_ attributes from the XML are
                // not applied and RecyclerView supplies default layout params.
                view = inflater.inflate(R.layout.layout_feedlist_item_express_ad, null, false);
                holder = new SttAdViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds the FrameLayout into which onBindViewHolder puts the bound ad view for view type 7.
     */
    private class SttAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        private SttAdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Holds the container for the express ad view of view type 5.
     */
    private class CsjAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        public CsjAdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.news_csj_ad_item_framelayout);
        }
    }

    /**
     * Sets the image height once at creation from the adapter's itemHeight, which it can read
     * because it is a non-static inner class.
     */
    private class ThreeImageSimpleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image1, image2, image3;

        public ThreeImageSimpleViewHolder(View itemView) {
            super(itemView);
            TextView headView = (TextView) itemView.findViewById(R.id.third_title);
            TextView contentView = (TextView) itemView.findViewById(R.id.third_time);
            TextView footView = (TextView) itemView.findViewById(R.id.third_source);
            image1 = (ImageView) itemView.findViewById(R.id.third_img1);
            image2 = (ImageView) itemView.findViewById(R.id.third_img2);
            image3 = (ImageView) itemView.findViewById(R.id.third_img3);
            TextView divider = (TextView) itemView.findViewById(R.id.divideLine_third);
            ImageView baiduIcon = (ImageView) itemView.findViewById(R.id.thirdpic_baidu_iv);
            ViewGroup.LayoutParams layoutParams = image1.getLayoutParams();
            layoutParams.height = itemHeight;

            image1.setLayoutParams(layoutParams);
            image2.setLayoutParams(layoutParams);
            image3.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the same container id as SttAdViewHolder, but inflates it from the
     * widget_adview_infoflow layout.
     */
    private class GdtAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        public GdtAdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * 单图
     */
    class SingleImageNewsViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image;
        private TextView divider;

        /**
         * Looks up the views once, so binding does no findViewById calls.
         */
        public SingleImageNewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.single_title);
            time = (TextView) itemView.findViewById(R.id.single_time);
            source = (TextView) itemView.findViewById(R.id.single_source);
            image = (ImageView) itemView.findViewById(R.id.single_img);
            divider = (TextView) itemView.findViewById(R.id.divideLine_s);
        }

    }
    /**
     * 三图
     */
    class ThreeImageNewsViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image1, image2, image3;
        private TextView divider;
        private ImageView baiduIcon;

        public ThreeImageNewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.third_title);
            time = (TextView) itemView.findViewById(R.id.third_time);
            source = (TextView) itemView.findViewById(R.id.third_source);
            image1 = (ImageView) itemView.findViewById(R.id.third_img1);
            image2 = (ImageView) itemView.findViewById(R.id.third_img2);
            image3 = (ImageView) itemView.findViewById(R.id.third_img3);
            divider = (TextView) itemView.findViewById(R.id.divideLine_third);
            baiduIcon = (ImageView) itemView.findViewById(R.id.thirdpic_baidu_iv);
        }
    }

    /**
     * Holds the cover, title, author, duration, play count and divider views filled for channel
     * "38".
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView cover;
        private TextView time;
        private TextView author;
        private TextView divider;
        private TextView hot;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_video_tx);
            cover = (ImageView) itemView.findViewById(R.id.url_video_image);
            time = (TextView) itemView.findViewById(R.id.time_video_tx);
            author = (TextView) itemView.findViewById(R.id.name_video_tx);
            divider = (TextView) itemView.findViewById(R.id.divideLine_video);
            hot = (TextView) itemView.findViewById(R.id.hot_video_tx);
        }
    }


    /**
     * Holds the single text view whose text onBindViewHolder switches between the loading and
     * end-of-list messages.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;

        public FooterViewHolder(View v) {
            super(v);
            loadingText = (TextView) itemView.findViewById(R.id.loading_home);
        }
    }

    /**
     * Receives the row position as bound, which counts ad rows, together with the clicked row's
     * item view.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }

}
