/*
 * Shows a paged news list in a RecyclerView and mixes native ads from up to three ad SDKs into it.
 * requestNews fetches a page over HTTP, and parseNewsResponse turns it into NewsBean objects and
 * posts message 100 to uiHandler. That message either merges the page at once or polls every 30 ms
 * until all three ad loaders report done or a two-second budget, counted from the request start,
 * runs out. The merge (message 600) appends the page to newsList, which the adapter was built
 * with, and calls buildFeed to interleave the buffered ads into feedList for the adapter. loadAds
 * resets the done flags and starts an ad round, and ads that arrive after a timed-out merge
 * trigger a rebuild through message 601.
 */
package com.solsatra.qpbrowser.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAd;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormetra.publiccode.activity.news.NewsDetailsActivity;
import com.tormetra.publiccode.activity.news.VideoPlaybackActivity;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.report.DataReporter;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.AdConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.solsatra.qpbrowser.adapter.NewsAdapter;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.AppConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.adblockplus.libadblockplus.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext comes from BaseFragment and is cast to Activity in the handler, onCreateView,
 * loadSttAds and renderCsjAds, so the fragment must run with an Activity as its context.
 */
public class NewsFragment extends BaseFragment {
    /**
     * Created lazily by initCsjAdNative on the first CSJ load, and stays null while AdSdkHelper
     * returns no manager.
     */
    private TTAdNative mTTAdNative;
    RecyclerView recyclerView;
    NewsAdapter adapter;
    String requestUrl;
    /**
     * Template used only for channel "38"; the %s slot receives the current pageNum as the index.
     */
    private String murl = "https://video.feedhost.example/video/getvideolisttobrowser?index=%s&size=10&typeid=1";
    /**
     * Page index of the next request. buildNewsUrl and the channel-38 branch of requestNews
     * advance it, and message 1100 steps it back before a retry so the failed page is asked for
     * again.
     */
    public int pageNum = 1;
    /**
     * "38" switches requestNews to the video template, and "0" enables the per-position click
     * events in the item click listener.
     */
    private String channelId = "0";//频道
    /**
     * The list handed to NewsAdapter at construction; message 600 appends each page to it and
     * refresh clears it before notifying the adapter.
     */
    ArrayList<NewsBean> newsList = new ArrayList<>();
    /**
     * Acts as a gate rather than a "more data" flag: checkLoadMore only fires while it is false,
     * sets it true when it starts a request, and the merge, a parse error or an exhausted retry
     * sets it false again.
     */
    boolean hasMore = true;
    /**
     * Column widths for news image rows, computed once in onCreateView from the shorter screen
     * side and passed to the adapter.
     */
    int threeColumnWidth, fourColumnWidth;

    /**
     * Retries made for the current request; any parsed response resets it to 0, and at 10 the
     * request gives up.
     */
    private int retryCount = 0;
    /**
     * True after a merge that did not wait for every ad loader. While it is true, loaders post 601
     * through notifyAdsReady and leave their done flag false.
     */
    private boolean isTimeOut = false;
    /**
     * Set by loadAds so that the next message 100 waits for the ad round instead of merging at
     * once; message 100 clears it.
     */
    private boolean needsDelay = false;
    /**
     * Per-SDK buffers for the current ad round. Each holds either nothing or exactly three entries
     * from padToThree, and buildFeed empties them after merging.
     */
    private List<STTNativeAdData> sttAds = new ArrayList<>();
    private List<NativeExpressADView> gdtAds = new ArrayList<>();
    private List<TTNativeExpressAd> csjAds = new ArrayList<>();
    /**
     * Every ad merged so far across pages, in display order; it is passed to the adapter and
     * walked by destroyFeedAds.
     */
    private List feedList = new ArrayList();
    /**
     * Done flags for the three loaders; message 100's timer merges with isTimeOut false only when
     * all three are true.
     */
    private boolean gdtDone = false;
    private boolean sttDone = false;
    private boolean csjDone = false;
    /**
     * Set when type zero is enabled but the STT SDK is not initialised; from then on loadAds also
     * loads GDT ads. It is not reset.
     */
    private boolean noNetwork = false;
    /**
     * Set once type zero is enabled; from then on loadAds also loads CSJ ads. It is also passed to
     * AdConfig.countAdSlots.
     */
    private boolean adsAllowed = false;
    private STTNativeAd sttNativeAd;
    /**
     * Scratch list that buildFeed clears and refills for one round before appending it to
     * feedList.
     */
    private ArrayList mergedList = new ArrayList<>();
    /**
     * Start and end times of the last news request; their difference is taken from the 2000 ms
     * wait budget in message 100.
     */
    private long requestStartTime = 0;
    private long requestEndTime = 0;
    /**
     * Read from AppConstants.checkLaunchFlag in onCreateView; while false, requestNews returns
     * without a request.
     */
    private boolean isNewsEnabled = false;
    private HomeFragment.OnUrlSelectListener channelListener;
    /**
     * Milliseconds waited so far by message 100's timer, advanced by 30 per tick and reset to 0
     * when the timer stops.
     */
    private int timeoutCounter =0;
    /**
     * Keeps checkLoadMore from starting a second ad round before buildFeed has merged the previous
     * one.
     */
    private boolean isLoading;

    // 100: 新闻返回, 600: 合并新闻与广告, 601: 广告就绪, 1100: 重试请求
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // Runs on the thread whose Looper the no-argument Handler was bound to, so timer threads
        // and HTTP callbacks reach the list only through these messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // A page that arrives after the host Activity is finishing is dropped.
                    if (mContext == null || ((Activity) mContext).isFinishing()) return;
                    Collection<NewsBean> tempNewsList = (Collection<NewsBean>) msg.obj;
                    // An ad round was started by loadAds, so the merge waits for it instead of
                    // running now.
                    if (needsDelay) {
                        needsDelay = false;
                        // The wait budget is what remains of two seconds after the request itself.
                        // A request taking 800 ms leaves 1200 ms; the counter passes 1200 at 1230
                        // after 41 ticks and the page merges as timed out. A 2500 ms request gives
                        // -500, so it merges at once.
                        long timeout = 2000L - (requestEndTime - requestStartTime);
                        if (timeout <= 0) {
                            sendNewsMessage(true, tempNewsList);
                        } else {
                            // A fresh Timer per page ticks every 30 ms on its own thread, and
                            // sendNewsMessage hands the result back to uiHandler.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Cleared on each tick so that loaders finishing during the
                                    // wait set their done flags true instead of posting 601.
                                    isTimeOut = false;
                                    timeoutCounter +=30;
                                    // Budget spent: merge with isTimeOut true, so loaders that
                                    // finish later post 601 and buildFeed runs again.
                                    if(timeoutCounter > timeout) {
                                        cancel();
                                        timer.cancel();
                                        timeoutCounter = 0;
                                        sendNewsMessage(true, tempNewsList);
                                    } else if (gdtDone && sttDone && csjDone) {
                                        cancel();
                                        timer.cancel();
                                        sendNewsMessage(false, tempNewsList);
                                        timeoutCounter = 0;
                                    }
                                }
                            }, 0, 30);
                        }
                    } else {
                        // No ad round is pending, so the page merges at once and counts as timed
                        // out; any ads from an earlier round still loading then arrive through
                        // 601.
                        sendNewsMessage(true, tempNewsList);
                    }
                    break;
                case 600:
                    Bundle bundle = (Bundle) msg.obj;
                    newsList.addAll(bundle.getParcelableArrayList("tempNewsList"));
                    // Reopens checkLoadMore for the next page now that this page has been merged.
                    hasMore = false;
                    isTimeOut = bundle.getBoolean("isTimeOut");
                    // Merges whatever ad buffers are filled right now; loaders that finish
                    // afterward add theirs through 601.
                    buildFeed();
                    break;
                case 601:
                    buildFeed();
                    break;
                case 1100:
                    // Undoes the step the failed request made: requestNews advances pageNum again,
                    // so the retry asks for the same page.
                    pageNum--;
                    requestNews();
                    break;

            }
        }
    };
    private int lastVisiblePosition;

    /**
     * Advances pageNum as a side effect: a list holding news moves it from 1 to 2, while an empty
     * list resets it to 1, so call it once per request.
     */
    public String buildNewsUrl(String typeId) {
        if (newsList.size() > 0) {
            pageNum = pageNum + 1;
        } else {
            pageNum = 1;
        }
        // The query carries the page number, a page size of 10, the channel as typeId, and device
        // and user values taken from DeviceUtils and ConfigPrefs.
        String url = "https://service.feedhost.example/service/getnewslistforsafebrowserv2?mac=" + DeviceUtils.getMacAddress2(mContext) + "&device="
                + DeviceUtils.getDeviceId2(mContext) + "&Pnum=" + pageNum + "&Size=10&typeId=" + typeId + "&rnd=" + DeviceUtils.randomDigits(6) + "&ld="
                + ConfigPrefs.getUserId(mContext);
        return url;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Any exception is printed and swallowed, which leaves whatever state was reached before
        // it.
        try {
            newsList.clear();
            // Ad state is touched only when the review flag read in onCreateView or the last
            // loadAds was true.
            if(isEnabled) {
                gdtAds.clear();
                sttAds.clear();
                csjAds.clear();
                // Must run before feedList is cleared, because it destroys the GDT and CSJ objects
                // it finds in that list.
                destroyFeedAds();
                feedList.clear();
                loadAds(false);
            }
            // Tells the adapter about the emptied newsList before the new page arrives, so it
            // stops showing old rows.
            adapter.notifyDataSetChanged();
            pageNum = 1;
            // newsList is empty here, so buildNewsUrl resets pageNum to 1 on its own as well.
            requestNews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Review flag from PreferenceStore; while it is false, loadAds starts no ad round and refresh
     * leaves the ad lists alone.
     */
    private boolean isEnabled;

    /**
     * channelId goes to NewsAdapter inside initRecyclerView, so a call after onCreateView changes
     * the request URLs but not the value the adapter already holds.
     */
    public void setChannel(String m, HomeFragment.OnUrlSelectListener listener, String news) {
        channelId = m;
        this.channelListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news,
                container, false);
        // Only gates the ad clearing in refresh; loadAds reads the flag again itself.
        isEnabled = PreferenceStore.isReviewed(mContext);
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Uses the shorter side of the screen, so the column widths match portrait width even in
        // landscape.
        if (width > display.getHeight()) {
            width = display.getHeight();
        }
        // Four columns lose 46 dp of spacing and three columns lose 36 dp before the width is
        // divided.
        fourColumnWidth = (width - BrowserUtils.dpToPx(46)) / 4;
        threeColumnWidth = (width - BrowserUtils.dpToPx(36)) / 3;
        pageNum = 1;
        initRecyclerView(view);
        isNewsEnabled = AppConstants.checkLaunchFlag(mContext);
        // The first page is requested first; loadAds then sets needsDelay, so message 100 for that
        // page waits for this ad round.
        requestNews();
        loadAds(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages, including delayed 1100 retries and queued merges, so none of
        // them touch the list after destruction.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        destroyFeedAds();
    }

    /**
     * Only GDT and CSJ entries receive destroy; STT entries in feedList are left as they are.
     */
    private void destroyFeedAds() {
        for (int i = 0; i < feedList.size(); i++) {
            Object ad = feedList.get(i);
            if (ad instanceof NativeExpressADView) {
                ((NativeExpressADView) ad).destroy();
            } else if (ad instanceof TTNativeExpressAd) {
                ((TTNativeExpressAd) ad).destroy();
            }
        }
    }

    private void loadCsjAds() {
        //init ad service
        if (mTTAdNative == null) {
            initCsjAdNative();
        }
        // Without an ad native the method returns and leaves csjDone false, so message 100's timer
        // waits out its whole budget.
        if (mTTAdNative == null) {
            return;
        }
        // The width defaults to 330 dp; a non-zero AppConstants.counterT in pixels is converted to
        // dp and used instead.
        int adwidth = 330;
        if (AppConstants.counterT != 0) {
            adwidth = BrowserUtils.pxToDp(AppConstants.counterT);
        }
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(mContext.getString(R.string.csj_messageid_news))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(adwidth, 0)
                .setAdCount(3)
                .build();

        // Requests three express ads for the placement id in the csj_messageid_news string
        // resource.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String log = "onError: 广告请求失败 message ==" + message;
                // The done flag counts only while the merge is still waiting; after a timed-out
                // merge it stays false.
                csjDone = isTimeOut ? false : true;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                String log = "onError: 广告请求 成功 ads ==" + ads.size();
                // An empty result returns without setting csjDone, so the wait again runs to its
                // budget.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                // Padding to three keeps the buffer size at zero or three, which buildFeed's
                // merging relies on.
                renderCsjAds(padToThree(ads));
            }
        });
    }

    private void loadGdtAds() {
        // Same width rule as loadCsjAds: 330 dp, or counterT converted from pixels.
        int adwidth = 330;
        if (AppConstants.counterT != 0) {
            adwidth = BrowserUtils.pxToDp(AppConstants.counterT);
        }
        NativeExpressAD mADManager = new NativeExpressAD(mContext,
                new ADSize(adwidth, ADSize.AUTO_HEIGHT), mContext.getString(R.string.gdt_messageid_news),
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        if (adList != null && adList.size() > 0) {
                            for (int i = 0; i < adList.size(); i++) {
                                NativeExpressADView view = adList.get(i);
                                // Each express view is rendered as soon as it loads, before it is
                                // buffered.
                                view.render();
                            }
                            gdtAds = padToThree(adList);
                            // Posts 601 only if the page was already merged as timed out;
                            // otherwise the waiting timer sees gdtDone set on the next line.
                            notifyAdsReady();
                            // Like the other loaders, this counts as done only while the merge is
                            // still waiting.
                            gdtDone = isTimeOut ? false : true;
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        // Clicks are reported only while user-action recording is on in
                        // ConfigPrefs.
                        if(!ConfigPrefs.isRecordUserActionOn(mContext)){
                            return;
                        }
                        // The report URL from SearchUrlTracker gets the platform and ad type
                        // appended, then goes out with HttpClient.get.
                        String url = SearchUrlTracker.buildReportUrl(mContext,"click") + "&adplatform=gdt&adtype=信息流";
                        HttpClient.get(mContext, url);
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // No fill is treated as finished for this loader, the same way as a
                        // successful load.
                        gdtDone = isTimeOut ? false : true;
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                    }
                });
        // Auto-play policy 0 and muted playback apply to the video ads of this manager.
        mADManager.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());

        mADManager.setVideoPlayPolicy(1);//设置视频播放策略（自动/手动）
        // 调用加载模板广告的接口
        mADManager.loadAD(3);
    }

    private void loadSttAds() {
        // An empty onAdLoaded list leaves sttDone false, just as a CSJ load with no ads does.
        STTFeedListNativeAdListener listener = new STTFeedListNativeAdListener() {
            @Override
            public void onAdError(STTAdError sttAdError) {
                String log = "onAdError" + sttAdError.getMessage() + sttAdError.getCode();
                sttDone = isTimeOut ? false : true;
            }

            @Override
            public void onAdLoaded(List<STTNativeAdData> list) {
                if (list != null && list.size() > 0) {
                    String log = "onAdLoaded" + list.size() + list.get(0).toString();
                    // Padded to three and then reported through notifyAdsReady before sttDone is
                    // set, the same order GDT uses.
                    sttAds = padToThree(list);
                    notifyAdsReady();
                    sttDone = isTimeOut ? false : true;
                }
            }
        };
        // The placement id comes from the stt_messageid_news string resource, and three ads are
        // requested.
        sttNativeAd = new STTNativeAd(getResources().getString(R.string.stt_messageid_news), 3, listener);
        try {
            // A load that throws is printed and leaves sttDone false, so the wait in message 100
            // runs to its budget.
            sttNativeAd.load((Activity) mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Nested scrolling is off, so this list does not take part in a parent's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(newsList, mContext, threeColumnWidth, fourColumnWidth, channelId);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //没有数据不需要滑动见底加载
                if (newsList.size() == 0) {
                    return;
                }
                // Called on every scroll state change; checkLoadMore decides from hasMore and the
                // visible position whether to load.
                checkLoadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter.setItemClickListener(new NewsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (newsList.size() == 0) {
                    return;
                }
                int itemType = adapter.getItemViewType(position);
                // Rows of view type 4 get no click handling here.
                if (itemType != 4) {
                    // The adapter maps the row position to an index into newsList, skipping the ad
                    // rows mixed in.
                    int index = adapter.toNewsIndex(position);
                    // Position events for the first eight stories are logged only on channel "0".
                    if ("0".equals(channelId)) {
                        switch (index) {
                            case 0:
                                //第一条
                                BrowserUtils.logEvent("clickfirstnewsnum");
                                break;
                            case 1:
                                //第二条
                                BrowserUtils.logEvent("clicksecondnewsnum");
                                break;
                            case 2:
                                //第三条
                                BrowserUtils.logEvent("clickthirdnewsnum");
                                break;
                            case 3:
                                //第四条
                                BrowserUtils.logEvent("clickfourthnewsnum");
                                break;
                            case 4:
                                //第五条
                                BrowserUtils.logEvent("clickfifthnewsnum");
                                break;
                            case 5:
                                //第六条
                                BrowserUtils.logEvent("clicksixthnewsnum");
                                break;
                            case 6:
                                //第七条
                                BrowserUtils.logEvent("clickseventhnewsnum");
                                break;
                            case 7:
                                //第八条
                                BrowserUtils.logEvent("clickeigthnewsnum");
                                break;
                            default:
                                break;
                        }
                    }
                    // Looked up by the news index from toNewsIndex rather than by the raw row
                    // position.
                    NewsBean itemBean = (NewsBean) adapter.getItem(index);
                    // View type 2 opens VideoPlaybackActivity; the play count is sent as a String
                    // extra.
                    if (itemType == 2) {
                        //视频
                        Intent intent = new Intent(getContext(), VideoPlaybackActivity.class);
                        intent.putExtra("url", itemBean.getPlayurl());
                        intent.putExtra("title", itemBean.getVideoName());
                        intent.putExtra("au", itemBean.getAuthor());
                        intent.putExtra("playcount", "" + itemBean.getPlayCount());
                        intent.putExtra("turl", itemBean.getThumbnailUrl());
                        startActivity(intent);
                    } else {
                        BrowserUtils.logEvent("HomeIKSClickAction");
                        // Only items whose abilitytype is "4" send a rec_click event, keyed by
                        // "1_" plus the dnewsid, and upload it right away.
                        if ("4".equals(itemBean.getAbilitytype())) {
                            DataReporter.reportEvent(mContext, "1_" + itemBean.getDnewsid(), "rec_click",
                                    itemBean.getRequestid(), 0, 0);
                            DataReporter.upload(mContext);
                            //新闻点击.
                            BrowserUtils.logEvent("HomeDGClickAction");
                        }
                        // The flag is set before the click is queued, and trackShow then sends
                        // what MyCompanyDataReportUtil has collected.
                        MyCompanyDataReportUtil.isStartAddReportItem = true;
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId, itemBean.getDnewsid(),
                                "click", itemBean.getIsvideo());
                        MyCompanyDataReportUtil.trackShow(mContext);
                        String newsid = itemBean.getNewsid();
                        Intent intent = new Intent(getContext(), NewsDetailsActivity.class);
                        intent.putExtra("newsId", newsid);
                        // Only the newsId is passed; NewsDetailsActivity gets the rest of the
                        // article on its own.
                        DeviceUtils.startActivitySafely(getContext(), intent);
                    }
                }
            }
        });
    }

    private void requestNews() {
        try {
            if (!isNewsEnabled) {
                return;
            }
            // Channel "38" uses the video template: pageNum fills the index and then advances, so
            // index=1 leaves pageNum at 2.
            if ("38".equals(channelId)) {
                requestUrl = String.format(murl, pageNum);
                pageNum = pageNum + 1;
            } else {
                requestUrl = buildNewsUrl(channelId);
            }
            // Both kinds of URL get the shownews=1 parameter.
            requestUrl += "&shownews=1";
            String log = "url:  == " + requestUrl;
            // Start time for the wait budget in message 100, taken just before the asynchronous
            // call.
            requestStartTime = System.currentTimeMillis();
            HttpClient.getAsync(mContext, requestUrl, s -> {
                parseNewsResponse(s);
            }, s -> {
                // The error callback goes to onRequestFailed, which schedules the retries.
                onRequestFailed(s);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseNewsResponse(String result) {
        try {
            Gson gson = new Gson();
            List<NewsBean> tempNewsList;
            // The channel-38 response is an object whose "result" array holds the items; a missing
            // array ends this request with hasMore false.
            if ("38".equals(channelId)) {
                JSONObject object = new JSONObject(result);
                JSONArray array = object.optJSONArray("result");
                if (array == null) {
                    hasMore = false;
                    return;
                }
                tempNewsList = gson.fromJson(array.toString(), new TypeToken<List<NewsBean>>() {
                }.getType());
            } else {
                BrowserUtils.logEvent("HomeIKSRequestSuccess");
                // Other channels answer with a top-level array, and each item's miniimg field is
                // itself a JSON string that is parsed into its image list.
                tempNewsList = gson.fromJson(result, new TypeToken<List<NewsBean>>() {
                }.getType());
                for (int i = 0; i < tempNewsList.size(); i++) {
                    List<NewsBean.MiniimgBean> miniimgBeans = gson.fromJson(tempNewsList.get(i).getMiniimg(), new TypeToken<List<NewsBean.MiniimgBean>>() {
                    }.getType());
                    tempNewsList.get(i).setMiniimgList(miniimgBeans);
                }
            }
            requestEndTime = System.currentTimeMillis();
            // A response that parses resets the retry count, even when it holds no items.
            retryCount = 0;
            // A non-empty page goes to uiHandler as message 100; the list object travels in
            // msg.obj.
            if (tempNewsList.size() > 0) {
                DeviceUtils.enabled = false;
                Message msg = uiHandler.obtainMessage();
                msg.obj = tempNewsList;
                msg.what = 100;
                uiHandler.sendMessage(msg);
            } else {
                // An empty page shows the adapter's footer and leaves hasMore true, so scrolling
                // stops asking for more pages.
                DeviceUtils.enabled = true;
                if (adapter != null) adapter.updateFooter(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure reopens checkLoadMore, so the next scroll near the end tries the
            // page again.
            hasMore = false;
        }
    }

    private void onRequestFailed(String error) {
        // Up to 10 retries, each delayed 500 ms through message 1100; after that hasMore goes
        // false and the next scroll near the end starts over.
        if (retryCount < 10) {
            uiHandler.sendEmptyMessageDelayed(1100, 500);
            retryCount++;
        } else {
            hasMore = false;
        }
    }

    private void loadAds(boolean isLoadMore) {
        // When ads are off, needsDelay is left as it was, so message 100 does not wait for this
        // round.
        isEnabled = PreferenceStore.isReviewed(mContext);
        if (!isEnabled) {
            return;
        }
        // Starts a round: message 100 will wait, and each done flag must be set again by its
        // loader or by the rules below.
        needsDelay = true;
        isTimeOut = false;
        gdtDone = false;
        csjDone = false;
        sttDone = false;
        if (!isLoadMore) {
            // Ad-type configuration is reloaded only for a fresh round, not for load-more rounds.
            AdConfig.loadAdTypes(mContext);
        }
        // With only type zero enabled and the STT SDK initialised, STT and CSJ are loaded and
        // gdtDone is set at once. If the SDK is not initialised, noNetwork makes GDT load instead
        // of STT.
        if (AdConfig.typeZeroEnabled) {
            // With type one or type two also enabled, the STT load is skipped and counted as done.
            if (AdConfig.typeOneEnabled || AdConfig.typeTwoEnabled) {
                sttDone = true;
            } else if (ConfigPrefs.isSttsdkInited(mContext)) {
                loadSttAds();
            } else {
                sttDone = true;
                noNetwork = true;
            }
            adsAllowed = true;
        } else {
            sttDone = true;
        }
        // GDT loads when type one is enabled or noNetwork was set; otherwise it counts as done at
        // once.
        if (AdConfig.typeOneEnabled || noNetwork) {
            loadGdtAds();
        } else {
            gdtDone = true;
        }
        // CSJ loads when type two is enabled or adsAllowed was set; otherwise it counts as done at
        // once.
        if (AdConfig.typeTwoEnabled || adsAllowed) {
            loadCsjAds();
        } else {
            csjDone = true;
        }
    }

    private void initCsjAdNative() {
        TTAdManager ttAdManager = AdSdkHelper.getAdManager();
        // Leaves mTTAdNative null when no manager is available, and loadCsjAds then skips the
        // round.
        if (ttAdManager == null) {
            return;
        }
        mTTAdNative = ttAdManager.createAdNative(mContext);
    }

    private void checkLoadMore() {
        try {
            // Runs only while no page request is pending, because hasMore goes true as soon as one
            // starts.
            if (!hasMore) {
                // Index of the last adapter row. With 25 rows it is 24, and a last visible
                // position of 21 gives an offset of 3, which triggers the load.
                int totalItemCount = adapter.getItemCount() - 1;

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) layoutManager;
                    //找到屏幕上最后一个可见的条目的position
                    lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
                    int offsets = totalItemCount - lastVisiblePosition;
                    if (offsets <= 3) {
                        hasMore = true;
                        requestNews();
                        // AdConfig.countAdSlots decides how many sources take part; with 0, no ads
                        // are requested for the new page.
                        int adMode = AdConfig.countAdSlots(noNetwork, adsAllowed);
                        if (adMode == 1) {
                            // With one source, a new round starts as soon as none is already
                            // loading.
                            if (!isLoading) {
                                isLoading = true;
                                loadAds(true);
                            }
                        } else if (adMode >= 2) {
                            // With two or more sources, a round starts only after the last row's
                            // ad index reaches two thirds of feedList. For 6 ads the threshold is
                            // 4, because 6 * 2 / 3 = 4.
                            int adPosition = adapter.toAdIndex(adapter.getItemCount() - 1);
                            if (adPosition >= feedList.size() * 2 / 3 && !isLoading) {
                                isLoading = true;
                                loadAds(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The isTimeOut argument shadows the field; it travels in the Bundle, and message 600 copies
     * it into the field.
     */
    private void sendNewsMessage(boolean isTimeOut, Collection<? extends NewsBean> tempNewsList) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTimeOut", isTimeOut);
        // The cast needs an ArrayList at runtime, which Gson's default deserialization of List
        // provides.
        bundle.putParcelableArrayList("tempNewsList", (ArrayList) tempNewsList);
        Message msg = uiHandler.obtainMessage();
        msg.what = 600;
        msg.obj = bundle;
        uiHandler.sendMessage(msg);
    }

    private void notifyAdsReady() {
        // Posts a rebuild only after a timed-out merge; while the merge is still waiting, the
        // timer picks the ads up instead.
        if (isTimeOut) {
            uiHandler.sendEmptyMessage(601);
        }
    }


    /**
     * Each buffer holds zero or three ads here, so the two-source and three-source paths below
     * interleave lists of equal length.
     */
    private void buildFeed() {
        mergedList.clear();
        // hasData stands for the GDT buffer being non-empty.
        boolean hasData = gdtAds.size() > 0;
        boolean hasStt = sttAds.size() > 0;
        boolean hasCsj = csjAds.size() > 0;
        if (hasData && !hasStt && !hasCsj) {
            mergedList.addAll(gdtAds);//then simply add all of gdt ads
        } else if (hasStt && !hasData && !hasCsj) {
            mergedList.addAll(sttAds);
        } else if (hasCsj && !hasStt && !hasData) {
            mergedList.addAll(csjAds);
        } else if (hasData && hasStt && !hasCsj) {
            // order is true when GDT's configured index is lower than STT's, so GDT takes the even
            // slots: g0 s0 g1 s1 g2 s2.
            mixAdLists(gdtAds, sttAds, AdConfig.typeZeroIndex >= AdConfig.typeOneIndex ? false : true);
        } else if (hasData && !hasStt && hasCsj) {
            mixAdLists(gdtAds, csjAds, AdConfig.typeZeroIndex >= AdConfig.typeTwoIndex ? false : true);
        } else if (!hasData && hasStt && hasCsj) {
            mixAdLists(sttAds, csjAds, AdConfig.typeOneIndex >= AdConfig.typeTwoIndex ? false : true);
        } else if (hasData && hasStt && hasCsj) {
            interleaveAllThree();
        }
        // The merged ads of this round are appended after those of earlier rounds, and the adapter
        // receives the whole list.
        feedList.addAll(mergedList);
        // Clearing the buffers keeps a later 601 from adding the same ads again.
        gdtAds.clear();
        sttAds.clear();
        csjAds.clear();
        if(adapter != null) {
            adapter.setAdList(feedList);
        }
        // Lets checkLoadMore start the next ad round.
        isLoading = false;
    }

    //再次编排，适用于三种来源
    private void interleaveAllThree() {
        // The smallest buffer sets how many triples are built; with three equal buffers only
        // fillSlotsThree runs.
        if (gdtAds.size() < sttAds.size() && gdtAds.size() < csjAds.size()) {
            fillSlotsThree(gdtAds);
            mixAdLists(sttAds.subList(sttAds.size() - gdtAds.size(), sttAds.size()),
                    csjAds.subList(csjAds.size() - gdtAds.size(), csjAds.size()),
                    AdConfig.typeOneIndex >= AdConfig.typeTwoIndex ? false : true);
        } else if (sttAds.size() < gdtAds.size() && sttAds.size() < csjAds.size()) {
            fillSlotsThree(sttAds);
            mixAdLists(gdtAds.subList(gdtAds.size() - sttAds.size(), gdtAds.size()),
                    csjAds.subList(csjAds.size() - sttAds.size(), csjAds.size()),
                    AdConfig.typeZeroIndex >= AdConfig.typeTwoIndex ? false : true);
        } else if (csjAds.size() < gdtAds.size() && csjAds.size() < sttAds.size()) {
            fillSlotsThree(csjAds);
            mixAdLists(gdtAds.subList(gdtAds.size() - csjAds.size(), gdtAds.size()),
                    sttAds.subList(sttAds.size() - csjAds.size(), sttAds.size()),
                    AdConfig.typeZeroIndex >= AdConfig.typeOneIndex ? false : true);
        } else if (gdtAds.size() == sttAds.size() && gdtAds.size() == csjAds.size()) {
            fillSlotsThree(gdtAds);
        }
    }

    //三种广告按配置的顺序轮流排列
    private void fillSlotsThree(List ads) {
        // Slot i % 3 takes the source whose configured index is 1, 2 or 3: GDT if typeZeroIndex
        // matches, CSJ if typeTwoIndex matches, otherwise STT. With typeTwoIndex 1 and
        // typeZeroIndex 2, the result is csj0 gdt0 stt0 csj1 gdt1 stt1 and so on.
        int slots = ads.size() * 3;
        for (int i = 0; i < slots; i++) {
            if (i % 3 == 0) {
                if (AdConfig.typeZeroIndex == 1) {
                    // mergedList is empty on entry, so add at index i appends in slot order.
                    mergedList.add(i, gdtAds.get(i / 3));
                } else if (AdConfig.typeTwoIndex == 1) {
                    mergedList.add(i, csjAds.get(i / 3));
                } else {
                    mergedList.add(i, sttAds.get(i / 3));
                }
            } else if (i % 3 == 1) {
                if (AdConfig.typeZeroIndex == 2) {
                    mergedList.add(i, gdtAds.get((i - 1) / 3));
                } else if (AdConfig.typeTwoIndex == 2) {
                    mergedList.add(i, csjAds.get((i - 1) / 3));
                } else {
                    mergedList.add(i, sttAds.get((i - 1) / 3));
                }
            } else {
                if (AdConfig.typeZeroIndex == 3) {
                    mergedList.add(i, gdtAds.get((i - 2) / 3));
                } else if (AdConfig.typeTwoIndex == 3) {
                    mergedList.add(i, csjAds.get((i - 2) / 3));
                } else {
                    mergedList.add(i, sttAds.get((i - 2) / 3));
                }
            }
        }
    }

    //双广合并，最后剩余元素按顺序添加到末尾即可
    private void mixAdLists(List list1, List list2, boolean order) {
        // order true puts list1 first. With equal sizes, which the buffers have here, only the
        // interleaveTwo call runs.
        if (list1.size() < list2.size()) {
            interleaveTwo(list1, list2, order);
            mergedList.addAll(list2.subList(list2.size() - list1.size(), list2.size()));
        } else if (list1.size() == list2.size()) {
            interleaveTwo(list1, list2, order);
        } else {
            interleaveTwo(list2, list1, !order);
            mergedList.addAll(list1.subList(list1.size() - list2.size(), list1.size()));
        }
    }

    //the two list must have same size
    private void interleaveTwo(List list1, List list2, boolean order) {
        // Inserts at positions counted from 0, so it appends in order only when mergedList is
        // empty on entry. Even slots come from list1 when order is true, else from list2: for
        // a=[a0,a1] and b=[b0,b1] with order false, the result is b0 a0 b1 a1.
        int lenOfTwo = list1.size() + list2.size();
        for (int i = 0; i < lenOfTwo; i++) {
            if (i % 2 == 0) {
                if (order) {
                    mergedList.add(i, list1.get(i / 2));
                } else {
                    mergedList.add(i, list2.get(i / 2));
                }
            } else {
                if (order) {
                    mergedList.add(i, list2.get((i - 1) / 2));
                } else {
                    mergedList.add(i, list1.get((i - 1) / 2));
                }
            }
        }
    }

    /**
     * Repeats the list until it holds at least three entries and then trims the tail: [a,b]
     * becomes [a,b,a,b] and then [a,b,a], and four ads are cut to three. The same ad object can
     * therefore appear more than once.
     */
    private List padToThree(List list) {//list contains at least one
        if (list.size() == 3) {
            // A list of exactly three is returned unchanged rather than copied.
            return list;
        }
        List target = new ArrayList();
        while (target.size() < 3) {
            target.addAll(list);
        }
        if (target.size() > 3) {
            int removeCount = target.size() - 3;
            for (int i = 0; i < removeCount; i++) {
                target.remove(target.size() - 1);
            }
        }
        return target;
    }

    private void renderCsjAds(List<TTNativeExpressAd> ads) {
        for (TTNativeExpressAd ad : ads) {
            // Each ad is rendered before its listeners are attached, and clicks are reported the
            // same way as GDT clicks, with the platform set to csj.
            ad.render();
            //设置广告互动监听回调
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if(!ConfigPrefs.isRecordUserActionOn(mContext)){
                        return;
                    }
                    String url = SearchUrlTracker.buildReportUrl(mContext,"click") + "&adplatform=csj&adtype=信息流";
                    HttpClient.get(mContext, url);
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }
            });

            // The dislike dialog needs the Activity; choosing a reason shows a thank-you toast and
            // hides that ad's express view.
            ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    Toast.makeText(mContext, "感谢您的反馈，我们将为您带来更优质的广告体验", Toast.LENGTH_SHORT).show();
                    try {
                        ad.getExpressAdView().setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRefuse() {

                }
            });
        }
        // The padded list becomes the CSJ buffer, and then 601 is posted if the merge already
        // timed out; csjDone is set last, the same order the other loaders use.
        csjAds = ads;
        notifyAdsReady();
        csjDone = isTimeOut ? false : true;
    }
}
