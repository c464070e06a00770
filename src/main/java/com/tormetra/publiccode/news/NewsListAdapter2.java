/*
 * Fills a RecyclerView with a news list mixed with ads and a footer row at the end. getItemCount,
 * getItemViewType, getNewsPosition and getAdIndex share one layout rule. With ads present, row 2
 * and then every adInterval-th row after it hold ads 0, 1, 2 and so on until the ads list runs
 * out, news items fill the other rows, and the last row is the footer. onCreateViewHolder inflates
 * a holder for each view type, and onBindViewHolder maps the row back to its news item or ad and
 * fills it. Any Throwable raised while binding goes to MobclickAgent instead of propagating.
 * setAds swaps the ad list and rebinds every row, while notifyFooterChanged rebinds only the last
 * row.
 */
package com.tormetra.publiccode.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.report.DataReporter;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.ImageLoader;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Row view types: 0 is single-image news, 1 is three-image news, 2 is video news for channel "38",
 * 3 is an ad shown as a NativeExpressADView (or an ad of unknown class), 5 is a TTNativeExpressAd,
 * 7 is an STTNativeAdData and 6 is the footer.
 */
public class NewsListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference from the constructor, so callers' later edits show after a notify call.
     * When it is null or empty, the adapter shows only the footer.
     */
    private List<NewsBean> newsList;
    /**
     * When non-null, it is attached at bind time to every row except the footer, ad rows included.
     */
    private OnItemClickListener itemClickListener;
    LayoutInflater inflater;
    //控制广告横切间距
    private int adInterval = 5;
    //广告列表
    private List ads = new ArrayList();
    /**
     * Image height from the constructor. Single-image rows use both dimensions; three-image rows
     * use only the height.
     */
    int itemHeight;
    int itemWidth;
    /**
     * The same object as activityContext. It is used for resources and image loading.
     */
    private Context context;
    /**
     * The value "38" switches every news row to the video layout. Show reports are sent only while
     * this equals NewslistpageActivity.currentTypeId.
     */
    private String channelId;
    /**
     * Cast to Activity when an STT ad is bound, so STT ads need an Activity here. Any other
     * Context throws ClassCastException, which the catch in onBindViewHolder reports.
     */
    private Context activityContext;
    private String pageName = "homefragment";

    /**
     * The type argument becomes channelId, and imgWidth and imgHeight size the news images.
     */
    public NewsListAdapter2(List<NewsBean> newsList, Context context, int imgWidth, int imgHeight, String type) {
        this.newsList = newsList;
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = imgHeight;
        this.itemWidth = imgWidth;
        this.context = context;
        this.activityContext = context;
        this.channelId = type;
    }

    /**
     * Picks a view type from the class of the ad that getAdIndex maps to this row: 3, 5 or 7. An
     * unknown class falls back to 3, which is bound as a NativeExpressADView.
     */
    private int getAdViewType(int position) {
        int index = getAdIndex(position);
        if (ads.get(index) instanceof NativeExpressADView) {
            return 3;
        } else if (ads.get(index) instanceof TTNativeExpressAd) {
            return 5;
        } else if (ads.get(index) instanceof STTNativeAdData) {
            return 7;
        } else {
            return 3;
        }
    }

    /**
     * Uses the literal 5, the same value as adInterval, so ad rows 2, 7 and 12 map to ads 0, 1 and
     * 2. Both values must change together, or ad rows and ad indexes drift apart.
     */
    public int getAdIndex(int position) {
        int val = (position - 2) / 5;
        return val;
    }

    /**
     * Indexes newsList directly with no ad offset. A RecyclerView row position must first go
     * through getNewsPosition.
     */
    public Object getNewsItem(int position) {
        return newsList.get(position);
    }

    @Override
    public int getItemCount() {
        // With no news, only the footer row exists.
        if (newsList == null || newsList.size() == 0) {
            return 1;
        } else {
            if (ads != null && ads.size() > 0) {
                int size = ads.size();
                int newsSize = newsList.size();
                int totalCount = newsSize;
                // Example: 40 news items and 3 ads gives 40 + 3 + 1 = 44 rows. With fewer news items
                // only the ad slots that getItemViewType places among them count: one at row 2,
                // then one every adInterval rows (10 news items and 3 ads give 10 + 3 + 1 rows).
                if (newsSize <= size * 4) {
                    // The second term counts the ad slots that fall between news rows, with one
                    // slot at row 2 and one after every adInterval - 1 further news items. For
                    // example, 6 news items and 3 ads give (6 - 2) / 4 + 1 = 2 ads, so the list
                    // has 6 + 2 + 1 = 9 rows. Fewer than 2 news items leave no room for row 2, so
                    // no ads are counted.
                    totalCount = newsSize + Math.min(size, newsSize < 2 ? 0 : (newsSize - 2) / (adInterval - 1) + 1);
                } else {
                    // With more than 4 news items per ad, every ad gets its own slot.
                    totalCount += size;
                }
                // The extra row is the footer.
                return totalCount + 1;
            }
            return newsList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first, so the last row is always the footer even when it falls on
        // an ad slot.
        if (position == getItemCount() - 1) {
            return 6;
        } else {
            int adSize = ads.size();
            int delta = position - 2;
            int index = delta / adInterval;
            if (adSize > 0) {
                // Among rows 0 to 4, only row 2 is an ad.
                if (position < adInterval) {
                    if (position == 2) {
                        return getAdViewType(position);
                    } else if (channelId.equals("38")) {
                        return 2;
                    } else if (TextUtils.equals(newsList.get(getNewsPosition(position)).getMiniimgsize(), "3")) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    // A later row is an ad when its distance from row 2 is a multiple of
                    // adInterval and an ad exists for that index. For example, with 3 ads, rows 7
                    // and 12 are ads, but row 17 would need a fourth ad and so is a news row.
                    if (index > 0 && delta % adInterval == 0 && (index + 1) <= adSize) {
                        return getAdViewType(position);
                    } else if (channelId.equals("38")) {
                        return 2;
                    } else if (TextUtils.equals(newsList.get(getNewsPosition(position)).getMiniimgsize(), "3")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else {
                // Without ads, every row except the footer is a news row, and its type depends
                // only on the channel and the image count.
                if (channelId.equals("38")) {
                    return 2;
                } else if (TextUtils.equals(newsList.get(getNewsPosition(position)).getMiniimgsize(), "3")) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Converts a news row's position into its newsList index by subtracting the ad rows above it.
     * For example, with 3 ads, row 3 maps to 2, row 8 to 6, row 13 to 10, and row 16 (past the
     * last ad) to 16 - 3 = 13. Without ads the position is returned unchanged.
     */
    public int getNewsPosition(int position) {
        int preNewsPosition = position;
        if (ads != null && ads.size() > 0) {
            int size = ads.size();
            // Rows 0 and 1 come before the first ad slot.
            if (position <= 1) {
                return position;
            } else if ((position - 1) / adInterval <= size - 1) {
                // Subtracts the ads already passed, which is (position - 2) / adInterval + 1. For
                // row 8 that is 1 + 1 = 2, so the index is 6.
                preNewsPosition = position - (position - 2) / adInterval - 1;
                return preNewsPosition;
            } else {
                // Past the last ad block, every ad lies above this row.
                preNewsPosition = position - size;
            }
        }
        return preNewsPosition;
    }

    /**
     * Replaces the list reference and rebinds every row, so the row count and ad slots follow the
     * new list at once.
     */
    public void setAds(List ads) {
        this.ads = ads;
        super.notifyDataSetChanged();
    }

    /**
     * 刷新脚布局
     */
    public void notifyFooterChanged(boolean isReachedEnd) {
        if (getItemCount() > 0) {
            // The footer's text is chosen from DeviceUtils.enabled when it is rebound.
            super.notifyItemChanged(getItemCount() - 1);// 刷新最后一个item
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (itemClickListener != null) {
                if (getItemViewType(position) != 6) {
                    // The listener captures the position from bind time. That is the adapter row,
                    // which counts ad rows, not the newsList index.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                itemClickListener.onItemClick(position, holder.itemView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // The view type is worked out again here and must match the one the holder was created
            // for, or the cast below throws and the error is reported.
            switch (getItemViewType(position)) {
                //一张图
                case 0:
                    SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
                    // Night mode sets the divider colour and a white title; day mode sets only the
                    // divider colour.
                    if (AppUtils.isNightMode(activityContext)) {
                        singleViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        singleViewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        singleViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_view));
                    }
                    //设置图片高度
                    ViewGroup.LayoutParams lp = singleViewHolder.image.getLayoutParams();
                    // The image gets the exact size passed to the constructor.
                    lp.height = itemHeight;
                    lp.width = itemWidth;
                    singleViewHolder.image.setLayoutParams(lp);
                    int newsposition = getNewsPosition(position);
                    singleViewHolder.title.setText(newsList.get(newsposition).getTopic());
                    singleViewHolder.time.setText(AppUtils.formatTimeAgo(newsList.get(newsposition).getNewsdate()));
                    // The first two news items show "刚刚" in place of their formatted time.
                    if (newsposition < 2) {
                        singleViewHolder.time.setText("刚刚");
                    }
                    // When shouldBlockImages returns true, only a placeholder background is set. The
                    // image is fetched only when it returns false.
                    if (AppUtils.shouldBlockImages(activityContext)) {
                        if (AppUtils.isNightMode(activityContext)) {
                            singleViewHolder.image.setBackgroundColor(Color.parseColor("#232323"));
                        } else {
                            singleViewHolder.image.setBackgroundColor(Color.parseColor("#f5f5f5"));
                        }
                    } else {
                        // Uses the item's first mini image. An empty image list throws, and the
                        // catch below reports the error.
                        ImageLoader.loadImage(context, newsList.get(newsposition).getMiniimgList().get(0).getSrc(), singleViewHolder.image);
                    }
                    // rec_show is sent only for abilitytype "4" items while this adapter's channel
                    // is the current one, with the news id prefixed by "1_".
                    if ("4".equals(newsList.get(newsposition).getAbilitytype()) && NewslistpageActivity.currentTypeId.equals(channelId)) {
                        DataReporter.reportEvent(activityContext, "1_" + newsList.get(newsposition).getDnewsid(), "rec_show", newsList.get(newsposition).getRequestid(), 0, 0);
                    }
                    //我的公司---我关注的数据采集---list【show】
                    if (NewslistpageActivity.currentTypeId.equals(channelId)) {
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId, newsList.get(newsposition).getDnewsid(), "show", "0");
                    }
                    break;
                //三张图
                case 1:
                    ThirdViewHolder thirdViewHolder = (ThirdViewHolder) holder;
                    // The extra image in this layout stays hidden for news rows.
                    thirdViewHolder.baiduImage.setVisibility(View.GONE);
                    //设置图片高度
                    ViewGroup.LayoutParams thirdlp = thirdViewHolder.image1.getLayoutParams();
                    thirdlp.height = itemHeight;
                    thirdViewHolder.image1.setLayoutParams(thirdlp);
                    thirdViewHolder.image2.setLayoutParams(thirdlp);
                    thirdViewHolder.image3.setLayoutParams(thirdlp);
                    int thirdposition = getNewsPosition(position);
                    if (AppUtils.isNightMode(activityContext)) {
                        thirdViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        thirdViewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        thirdViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        thirdViewHolder.title.setTextColor(Color.parseColor("#111111"));
                    }
                    thirdViewHolder.title.setText(newsList.get(thirdposition).getTopic());
                    thirdViewHolder.time.setText(AppUtils.formatTimeAgo(newsList.get(thirdposition).getNewsdate()));
                    if (thirdposition < 2) {
                        thirdViewHolder.time.setText("刚刚");
                    }
                    thirdViewHolder.source.setText(newsList.get(thirdposition).getNewssource());
                    if (AppUtils.shouldBlockImages(activityContext)) {
                        if (AppUtils.isNightMode(activityContext)) {
                            thirdViewHolder.image1.setBackgroundColor(Color.parseColor("#232323"));
                            thirdViewHolder.image2.setBackgroundColor(Color.parseColor("#232323"));
                            thirdViewHolder.image3.setBackgroundColor(Color.parseColor("#232323"));
                        } else {
                            thirdViewHolder.image1.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            thirdViewHolder.image2.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            thirdViewHolder.image3.setBackgroundColor(Color.parseColor("#f5f5f5"));
                        }
                    } else {
                        // The three-image layout needs at least three mini images. A shorter list
                        // throws and the error is reported.
                        ImageLoader.loadImage(context, newsList.get(thirdposition).getMiniimgList().get(0).getSrc(), thirdViewHolder.image1);
                        ImageLoader.loadImage(context, newsList.get(thirdposition).getMiniimgList().get(1).getSrc(), thirdViewHolder.image2);
                        ImageLoader.loadImage(context, newsList.get(thirdposition).getMiniimgList().get(2).getSrc(), thirdViewHolder.image3);
                    }
                    // Both reports are sent whichever image branch was taken.
                    if ("4".equals(newsList.get(thirdposition).getAbilitytype()) && NewslistpageActivity.currentTypeId.equals(channelId)) {
                        DataReporter.reportEvent(context, "1_" + newsList.get(thirdposition).getDnewsid(), "rec_show", newsList.get(thirdposition).getRequestid(), 0, 0);
                    }
                    //我的公司---我关注的数据采集---list【show】
                    if (NewslistpageActivity.currentTypeId.equals(channelId)) {
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId, newsList.get(thirdposition).getDnewsid(), "show", "0");
                    }
                    break;
                case 4:
                    break;
                //footer
                case 6:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    // The footer reads "到底啦..." when DeviceUtils.enabled is set and "加载中..."
                    // otherwise.
                    if (DeviceUtils.enabled) {
                        footerViewHolder.loadingText.setText("到底啦...");
                    } else {
                        footerViewHolder.loadingText.setText("加载中...");
                    }
                    break;
                //csj广告
                case 5:
                    CsjAdViewHolder csjAdViewHolder = (CsjAdViewHolder) holder;
                    if (AppUtils.isNightMode(activityContext)) {
                        // The divider is recoloured only in night mode.
                        csjAdViewHolder.divider.setBackgroundColor(Color.parseColor("#222222"));
                    }
                    int csjIndex = getAdIndex(position);
                    // A row whose ad index is past the end of ads is left as it was.
                    if (csjIndex < ads.size()) {
                        TTNativeExpressAd ad = (TTNativeExpressAd) ads.get(csjIndex);
                        if (csjAdViewHolder.container != null) {
                            View expressAdView = ad.getExpressAdView();
                            // An ad view attached to another parent is moved into this container.
                            if (expressAdView != null && expressAdView.getParent() != csjAdViewHolder.container) {
                                if (expressAdView.getParent() != null) {
                                    ((ViewGroup) expressAdView.getParent()).removeView(expressAdView);
                                }
                                // The container is emptied first so it holds only this ad's view.
                                // If the view already sits in this container, nothing changes.
                                csjAdViewHolder.container.removeAllViews();
                                csjAdViewHolder.container.addView(expressAdView);
                            }
                        }
                    }
                    break;
                case 2:
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    int videoPosition = getNewsPosition(position);
                    if (AppUtils.isNightMode(activityContext)) {
                        // Holders are reused, so day mode resets the thumbnail's alpha that night
                        // mode set to 0.6.
                        videoViewHolder.thumbnail.setAlpha((float) 0.6);
                        videoViewHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
                        videoViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                    } else {
                        videoViewHolder.thumbnail.setAlpha((float) 1.0);
                        videoViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        videoViewHolder.title.setTextColor(Color.parseColor("#111111"));
                    }
                    videoViewHolder.title.setText(newsList.get(videoPosition).getVideoName());
                    videoViewHolder.author.setText(newsList.get(videoPosition).getAuthor());
                    videoViewHolder.duration.setText(AppUtils.formatDuration(newsList.get(videoPosition).getDuration()));
                    // The play count is turned into a string before it is shown.
                    videoViewHolder.playCount.setText(newsList.get(videoPosition).getPlayCount() + "");
                    if (AppUtils.shouldBlockImages(activityContext)) {
                        if (AppUtils.isNightMode(activityContext)) {
                            videoViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#232323"));
                        } else {
                            videoViewHolder.thumbnail.setBackgroundColor(Color.parseColor("#f5f5f5"));
                        }
                    } else {
                        ImageLoader.loadImage(context, newsList.get(videoPosition).getThumbnailUrl(), videoViewHolder.thumbnail);
                    }
                    break;
                //广点通
                case 3:
                    final GdtAdViewHolder gdtAdViewHolder = (GdtAdViewHolder) holder;
                    // A non-zero AppUtils.videoHeight overrides the ad container's height.
                    if (AppUtils.videoHeight != 0) {
                        gdtAdViewHolder.container.getLayoutParams().height = AppUtils.videoHeight;
                    }
                    int index = getAdIndex(position);
                    if (index < ads.size()) {
                        NativeExpressADView ad = (NativeExpressADView) ads.get(index);
                        // The ad is re-added only when the container doesn't already show it as
                        // its first child, so rebinding the same row leaves the view in place.
                        if (gdtAdViewHolder.container.getChildCount() <= 0
                                || gdtAdViewHolder.container.getChildAt(0) != ad) {
                            if (gdtAdViewHolder.container.getChildCount() > 0) {
                                gdtAdViewHolder.container.removeAllViews();
                            }
                            // A View can have only one parent, and addView throws
                            // IllegalStateException for a view that is still attached elsewhere,
                            // so the ad is detached first.
                            if (ad.getParent() != null) {
                                ((ViewGroup) ad.getParent()).removeView(ad);
                            }
                            gdtAdViewHolder.container.addView(ad);
                        }
                    }
                    break;
                case 7:
                    final ExpressAdViewHolder adViewHolder = (ExpressAdViewHolder) holder;
                    if (AppUtils.isNightMode(activityContext)) {
                        adViewHolder.divider.setBackgroundColor(Color.parseColor("#222222"));
                    }
                    int pos = getAdIndex(position);
                    if (pos < ads.size()) {
                        STTNativeAdData data = (STTNativeAdData) ads.get(pos);
                        // A recycled ad is skipped and its container is left unchanged.
                        if (!data.isRecycled()) {
                            // 容器中已有广告布局时复用，否则重新创建
                            boolean hasChild = adViewHolder.container.getChildCount() != 0;
                            View contentView = hasChild ?
                                    adViewHolder.container.getChildAt(0) : View.inflate(activityContext, R.layout.news_polymerization_ad_item_newssdk, null);
                            TextView title = contentView.findViewById(R.id.express_ad_title);
                            ImageView image = contentView.findViewById(R.id.express_ad_iv);
                            // A non-zero AppUtils.videoHeight also sets the ad image's height.
                            if (AppUtils.videoHeight != 0) {
                                image.getLayoutParams().height = AppUtils.videoHeight;
                            }
                            title.setText(data.getDesc());
                            // The icon URL is used when the image URL is null or empty.
                            ImageLoader.loadImage(activityContext, TextUtils.isEmpty(data.getImageUrl()) ? data.getIconUrl() : data.getImageUrl(), image);

                            // The image and the title are the areas of the ad that respond to
                            // clicks.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(image);
                            clickableViews.add(title);

                            // These zero-size params are passed to bindView only when an existing
                            // child is reused; a freshly inflated view gets null.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                            data.bindActivity((Activity) activityContext);
                            View view = data.bindView(contentView, null, hasChild ? params : null, clickableViews, new STTNativeAdListener() {
                                @Override
                                public void onADClicked() {
                                    // A click report is sent over HTTP only when the
                                    // record-user-action preference is on, and its URL is tagged
                                    // with the STT platform and the feed ad type.
                                    if (ConfigPrefs.isRecordUserActionOn(activityContext)) {
                                        HttpClient.get(activityContext, SearchUrlTracker.buildReportUrl(activityContext, "click") + "&adplatform=stt&adtype=信息流");
                                    }
                                    String tag = pageName;
                                }

                                @Override
                                public void onADExposed() {
                                    String tag = pageName;
                                }

                                @Override
                                public void onAdError(STTAdError error) {
                                    String tag = pageName;
                                    String message = "onADError error = " + error;
                                }
                            });

                            // The reused child is removed before the view returned by bindView is
                            // added.
                            if (hasChild) {
                                adViewHolder.container.removeAllViews();
                            }
                            // Whatever view bindView returns is detached from any parent before it
                            // is added here.
                            if (view.getParent() != null) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                            adViewHolder.container.addView(view);
                        }
                    }

                    break;
            }
        } catch (Throwable e) {
            // Any Throwable from binding goes to Umeng instead of RecyclerView, so a failing row
            // stays partly bound.
            MobclickAgent.reportError(context, e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type not listed below returns a null holder.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            //一张图
            case 0:
                view = inflater.inflate(R.layout.singl_item_browserplus, parent, false);
                holder = new SingleViewHolder(view);
                break;
            //三图
            case 1:
                view = inflater.inflate(R.layout.thir_item_browserplus, parent, false);
                holder = new ThirdViewHolder(view);
                break;
            //视频
            case 2:
                view = inflater.inflate(R.layout.item_news_video_browserplus, parent, false);
                holder = new VideoViewHolder(view);
                break;
            //广点通
            case 3:
                view = inflater.inflate(R.layout.news_gdt_ad_item_newssdk, parent, false);
                holder = new GdtAdViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.thir_item_browserplus, parent, false);
                holder = new ThirdImagesViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.news_csj_ad_item_newssdk, parent, false);
                holder = new CsjAdViewHolder(view);
                break;
            //footer
            case 6:
                view = inflater.inflate(R.layout.home_listview_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;

            case 7:
                // With a null root, inflate ignores the layout_ attributes on this layout's root
                // view.
                view = inflater.inflate(R.layout.layout_feedlist_item_express_ad, null, false);
                holder = new ExpressAdViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Holds the views of the single-image layout.
     */
    class SingleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView time;
        private TextView divider;

        public SingleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.single_title);
            time = (TextView) itemView.findViewById(R.id.single_time);
            TextView soucre = (TextView) itemView.findViewById(R.id.single_source);
            image = (ImageView) itemView.findViewById(R.id.single_imgstv);
            divider = (TextView) itemView.findViewById(R.id.divideLine_s);
        }
    }

    /**
     * Holds the views of the three-image layout, including the extra image that binding hides.
     */
    class ThirdViewHolder extends RecyclerView.ViewHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView title;
        private TextView time;
        private TextView source;
        private TextView divider;
        private ImageView baiduImage;

        public ThirdViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.third_title);
            time = (TextView) itemView.findViewById(R.id.third_time);
            source = (TextView) itemView.findViewById(R.id.third_source);
            image1 = (ImageView) itemView.findViewById(R.id.third_img1);
            image2 = (ImageView) itemView.findViewById(R.id.third_img2);
            image3 = (ImageView) itemView.findViewById(R.id.third_img3);
            divider = (TextView) itemView.findViewById(R.id.divideLine_third);
            baiduImage = (ImageView) itemView.findViewById(R.id.thirdpic_baidu_iv);
        }
    }

    /**
     * Reads the outer itemHeight when it is built, so its three images keep the height they had
     * when the holder was created.
     */
    class ThirdImagesViewHolder extends RecyclerView.ViewHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;

        public ThirdImagesViewHolder(View itemView) {
            super(itemView);
            TextView title = (TextView) itemView.findViewById(R.id.third_title);
            TextView time = (TextView) itemView.findViewById(R.id.third_time);
            TextView source = (TextView) itemView.findViewById(R.id.third_source);
            image1 = (ImageView) itemView.findViewById(R.id.third_img1);
            image2 = (ImageView) itemView.findViewById(R.id.third_img2);
            image3 = (ImageView) itemView.findViewById(R.id.third_img3);
            TextView divider = (TextView) itemView.findViewById(R.id.divideLine_third);
            ImageView baiduImage = (ImageView) itemView.findViewById(R.id.thirdpic_baidu_iv);
            //设置图片高度
            ViewGroup.LayoutParams lp = image1.getLayoutParams();
            lp.height = itemHeight;
            image1.setLayoutParams(lp);
            image2.setLayoutParams(lp);
            image3.setLayoutParams(lp);
        }
    }

    /**
     * Holds the video layout's thumbnail, title, duration, author, divider and play-count views.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView title;
        private TextView duration;
        private TextView author;
        private TextView divider;
        private TextView playCount;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_video_tx);
            thumbnail = (ImageView) itemView.findViewById(R.id.url_video_image);
            duration = (TextView) itemView.findViewById(R.id.time_video_tx);
            author = (TextView) itemView.findViewById(R.id.name_video_tx);
            divider = (TextView) itemView.findViewById(R.id.divideLine_video);
            playCount = (TextView) itemView.findViewById(R.id.hot_video_tx);
        }
    }

    /**
     * Holds the footer's text, which binding sets from DeviceUtils.enabled.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingText = (TextView) itemView.findViewById(R.id.loading_home);
        }
    }

    /**
     * 广点通Holder
     */
    private class GdtAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Receives the NativeExpressADView for this row; its height can be overridden by
         * AppUtils.videoHeight.
         */
        private FrameLayout container;

        public GdtAdViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Holds the frame for a TTNativeExpressAd's view and a divider that is recoloured in night
     * mode.
     */
    private class CsjAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;
        private View divider;

        public CsjAdViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.news_csj_ad_item_framelayout);
            divider = view.findViewById(R.id.news_csj_ad_item_framelayout_line);
        }
    }

    /**
     * The position passed to onItemClick is the adapter row, which counts ad rows; getNewsPosition
     * turns it into a newsList index.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes whenever rows shift, for example
        // after setAds.
        return position;
    }

    /**
     * Its container holds the view returned by bindView for an STT ad, and its divider is
     * recoloured in night mode.
     */
    private class ExpressAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;
        private View divider;

        private ExpressAdViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.express_ad_container);
            divider = itemView.findViewById(R.id.express_ad_container_line);
        }
    }
}
