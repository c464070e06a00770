/*
 * Fragment that shows one news channel as a paged RecyclerView with pull-to-refresh, and mixes
 * native feed ads from three ad SDKs into it. onCreateView wires the list and then calls
 * requestNews and loadAds together. parseNews turns the HTTP response into NewsBean objects and
 * posts message 100 to messageHandler. That handler polls every 30 ms on a Timer until all three
 * ad-loaded flags are set or the wait budget runs out, then posts message 600, which appends the
 * news and calls refreshList to interleave the ad lists in AdConfig order and hand them to the
 * adapter. Ads that arrive after the timeout post message 601 to merge them late, and the loading
 * flags, per-platform ad lists and pageNum are shared by all these steps.
 */
package com.tormetra.publiccode.newsfeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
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
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.activity.news.NewsDetailsActivity;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.publiccode.activity.news.VideoPlaybackActivity;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.report.DataReporter;
import com.tormetra.publiccode.channel.ChannelTypeMapper;
import com.tormetra.publiccode.news.NewsListAdapter2;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.AdConfig;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.ReviewStateHelper;
import com.tormetra.publiccode.util.SearchUrlTracker;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewsFeedFragment extends Fragment {
    /**
     * Page index sent in the list request. Channel 38 formats it into its URL and then increments
     * it in requestNews, while other channels move it in buildNewsUrl, which resets it to 1 when
     * newsList is empty.
     */
    public int pageNum = 1;// 加载页，初始为1
    /**
     * Host set in onAttach. The code casts it to Activity, and on request failure to
     * NewslistpageActivity, so the host must be that type.
     */
    public android.content.Context context;

    /**
     * Channel type id from ChannelTypeMapper. The value "38" selects the video list URL and the
     * response format that wraps the list in a result field.
     */
    private String typeId = "0";
    /**
     * The %s is filled with pageNum, and requestNews appends &shownews=1 after formatting.
     */
    private final String listUrlFormat = "https://video.newsfeed.example/video/getvideolisttobrowser?index=%s&size=10&typeid=1";
    @SuppressLint("StaticFieldLeak")
    RecyclerView recyclerView;
    NewsListAdapter2 adapter;
    /**
     * Backing list shared with the adapter. Its size also decides in buildNewsUrl whether pageNum
     * advances or restarts.
     */
    ArrayList<NewsBean> newsList = new ArrayList<>();

    /**
     * 是否正在加载新闻数据
     */
    boolean hasMore = true;
    /**
     * 网络请求失败重复请求次数
     */
    private int retryCount = 0;
    private int lastVisiblePosition;
    private SmartRefreshLayout refreshLayout;

    /**
     * Read once per view creation. When false, loadAds returns at once and waitingForAds stays
     * false, so message 100 shows news without waiting for ads.
     */
    private boolean adsEnabled;
    /**
     * Milliseconds counted by the wait timer in 30 ms steps. It is reset to 0 when a wait ends, so
     * the next page starts a fresh count.
     */
    private int waitElapsed;

    //连接穿山甲
    private TTAdNative ttAdNative;

    /**
     * Stops the scroll listener from starting a second ad load before refreshList has merged the
     * previous one. refreshList clears it.
     */
    private boolean isLoadingMore;
    /**
     * Pixel width of one image in four-image and three-image rows. Computed in onCreateView and
     * passed to the adapter.
     */
    int itemWidthFour;
    int itemWidthThree;
    //新闻已超时展示，广告加载完成后需再次刷新列表
    private boolean timedOut = false;
    //加载新闻列表后是否等待广告:true:等待广告加载完再展示，false：直接展示
    private boolean waitingForAds = false;
    /**
     * Per-load ad lists. A loader callback replaces each one with exactly three entries, and
     * refreshList empties them again after merging.
     */
    private List<STTNativeAdData> sttAdList = new ArrayList<>();//快手原生信息流广告
    private List<NativeExpressADView> gdtAdList = new ArrayList<>();//广点通信息流广告
    private List<TTNativeExpressAd> csjAdList = new ArrayList<>();//穿山甲信息流广告
    /**
     * Every ad merged so far, in display order. It grows across loads, is handed whole to the
     * adapter each time, and each GDT or CSJ view in it is destroyed in onDestroy.
     */
    private List mergedList = new ArrayList<>();//广告列表
    /**
     * Set when the matching SDK has answered with ads or an error, or when loadAds decides not to
     * request it. The wait timer shows the news as soon as all three are true.
     */
    private boolean gdtAdLoaded = false;
    private boolean sttAdLoaded = false;
    private boolean csjAdLoaded = false;
    /**
     * Set true by loadAds to force a GDT or CSJ request when the STT configuration is active.
     * Nothing in this class sets them back to false, and both also feed AdConfig.countAdSlots in
     * the scroll listener.
     */
    private boolean gdtSkipped = false;
    private boolean csjSkipped = false;
    private STTNativeAd sttNativeAd;

    private ConstraintLayout tabLayout;

    /**
     * Scratch list rebuilt by each refreshList call before it is appended to mergedList.
     */
    private ArrayList mixedList = new ArrayList<>();

    /**
     * Timestamps around a news request. Their difference is subtracted from the 2000 ms budget
     * that message 100 gives the ads.
     */
    private long requestStartTime = 0;
    private long responseTime = 0;

    /**
     * The handler is created with the fragment on its thread, so the list and adapter changes in
     * these cases run there. The wait Timer thread only posts messages to it through sendNews.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {//消息传递，用于更新UI
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {// 新闻
                    if (context != null && !((Activity) context).isFinishing()) {//Activity未关闭
                        // The news list from parseNews. Gson builds it as an ArrayList, which lets
                        // sendNews cast it for the Bundle.
                        Collection tagNewsList = (Collection) msg.obj;
                        if (waitingForAds) {//如果在请求广告中
                            waitingForAds = false;
                            // This is what remains of a 2000 ms budget after the network time.
                            // Example: a response 500 ms after the request leaves 1500 ms, so the
                            // timer gives up on its 51st tick, when waitElapsed reaches 1530.
                            final long maxWait = 2000 - (responseTime - requestStartTime);
                            if (maxWait <= 0) {
                                //等待时间已用完，直接展示新闻
                                sendNews(true, tagNewsList);
                            } else {
                                //每30毫秒检查广告是否全部加载完成，超时则直接展示新闻
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Keeping timedOut false during the wait stops ad
                                        // callbacks from posting 601 before the news has been
                                        // shown.
                                        timedOut = false;
                                        waitElapsed += 30;
                                        if (waitElapsed > maxWait) {//等待超时
                                            this.cancel();
                                            timer.cancel();
                                            waitElapsed = 0;
                                            // Timeout path: news is shown with whatever ads have
                                            // arrived. The true flag lets ads that load later
                                            // trigger a second merge through 601.
                                            sendNews(true, tagNewsList);
                                        } else if (gdtAdLoaded && sttAdLoaded && csjAdLoaded) {
                                            this.cancel();
                                            timer.cancel();
                                            // All flags are set, so news and ads merge in one pass
                                            // and no later 601 refresh is needed.
                                            sendNews(false, tagNewsList);
                                            waitElapsed = 0;
                                        }
                                    }
                                }, 0, 30);
                            }
                        } else {
                            //未等待广告，直接展示新闻
                            sendNews(true, tagNewsList);
                        }
                    }
                }
                break;
                case NEWS_RETRY: {// 重新获取新闻数据
                    // requestNews advances pageNum again, so step back to ask for the failed page.
                    pageNum--;
                    requestNews();
                }
                break;
                case 600: {// 加载完成，刷新列表
                    Bundle bundle = (Bundle) msg.obj;
                    // Appending keeps earlier pages. Pull-to-refresh clears newsList before it
                    // requests again.
                    newsList.addAll(bundle.getParcelableArrayList("tempNewsList"));
                    hasMore = false;//新闻加载结束，允许再次加载更多
                    boolean isTimeOut = bundle.getBoolean("isTimeOut");
                    // Remembered so that notifyAdLoaded knows whether late ads must trigger
                    // another refreshList.
                    timedOut = isTimeOut;
                    refreshList();
                }
                break;
                // Posted by notifyAdLoaded when an ad load completes after the news was already
                // shown on timeout. It merges the late ads into the list.
                case 601: {
                    refreshList();
                }
                default:
                    break;
            }
        }
    };
    private static final int NEWS_RETRY = 1100;

    /**
     * Maps the channel name to a type id at construction. The ValidFragment suppression covers
     * this constructor, which takes an argument.
     */
    public NewsFeedFragment(String channel) {
        this.typeId = ChannelTypeMapper.toTypeId(channel);
    }

    /**
     * 【快手SDK】加载广告
     */
    private void loadSttAd() {
        // Requests 3 STT ads. On error it only marks the platform done. On a non-empty result it
        // stores three padded entries, triggers a late merge if the news already timed out, and
        // then marks it done. An empty result sets no flag, so the news wait runs to its timeout.
        sttNativeAd = new STTNativeAd(getResources().getString(R.string.stt_messageid_news_list), 3, new STTFeedListNativeAdListener() {
            @Override
            public void onAdError(STTAdError sttAdError) {
                String errorLog = "onAdError" + sttAdError.getMessage() + sttAdError.getCode();
                sttAdLoaded = true;
            }

            @Override
            public void onAdLoaded(List<STTNativeAdData> list) {
                if (list != null && list.size() > 0) {
                    String loadLog = "onAdLoaded" + list.size() + list.get(0).toString();
                    sttAdList = padToThree(list);
                    notifyAdLoaded();
                    sttAdLoaded = true;
                }
            }
        });
        try {
            // An exception from load is caught and printed, and no flag is set here.
            sttNativeAd.load((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置列表刷新及加载更多的监听器
     */
    private void setupList() {
        // Load more is driven by the scroll listener below rather than by the refresh layout's
        // footer.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull @NotNull RefreshLayout refreshLayout) {
                // For channels other than 38, clearing newsList first makes buildNewsUrl restart
                // at page 1. The fresh loadAds(false) call rereads the ad configuration.
                newsList.clear();
                adapter.notifyDataSetChanged();
                requestNews();
                loadAds(false);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new NewsListAdapter2(newsList, context, itemWidthThree, itemWidthFour,typeId);
        recyclerView.setAdapter(adapter);

        // 监听新闻刷新滑动到底部时，再次加载新数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Nothing to page while the list is still empty.
                if (newsList.size() == 0) {
                    return;
                }

                try {
                    // hasMore is true while a news load is in flight, so only one load-more
                    // request runs at a time.
                    if (!hasMore) {
                        int totalCount = adapter.getItemCount();
                        int lastPosition = totalCount - 1;
                        RecyclerView.LayoutManager layoutManager = NewsFeedFragment.this.recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            // Example: with 20 rows and row 17 last visible, 19 - 17 = 2, which
                            // starts the next page.
                            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                            if (lastPosition - lastVisiblePosition <= 3) {// 距底部不超过3条时，尝试加载更多
                                hasMore = true;
                                requestNews();

                                // With one ad slot type, a new ad load starts with every page
                                // request. With two or more, it starts only once the ad index of
                                // the last row reaches two thirds of the merged ads, e.g. index 6
                                // with 9 merged ads (9 * 2 / 3 = 6).
                                int type = AdConfig.countAdSlots(gdtSkipped, csjSkipped);
                                if (type == 1) {
                                    if (!isLoadingMore) {
                                        isLoadingMore = true;
                                        loadAds(true);
                                    }
                                } else if (type >= 2) {
                                    if (adapter.getAdIndex(adapter.getItemCount() - 1) >= mergedList.size() * 2 / 3) {
                                        if (!isLoadingMore) {
                                            isLoadingMore = true;
                                            loadAds(true);
                                        }
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter.setOnItemClickListener(new NewsListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (newsList.size() == 0) {
                    return;
                }
                int viewType = adapter.getItemViewType(position);
                // Ad rows (types 3, 5 and 7) need no handling here. Type 2 opens the player, and all
                // other rows open the article.
                if (viewType == 3 || viewType == 5 || viewType == 7) {// 广告
                    return;
                }

                // Row positions include ad rows, so the adapter maps the row to a news index
                // before the bean is read.
                int newsPosition = adapter.getNewsPosition(position);
                NewsBean tagNewsBean = (NewsBean) adapter.getNewsItem(newsPosition);

                if (viewType == 2) {// 视频
                    Intent intent = new Intent(context, VideoPlaybackActivity.class);
                    intent.putExtra("url", tagNewsBean.getPlayurl());
                    intent.putExtra("title", tagNewsBean.getVideoName());
                    intent.putExtra("au", tagNewsBean.getAuthor());
                    intent.putExtra("playcount", "" + tagNewsBean.getPlayCount());
                    intent.putExtra("turl", tagNewsBean.getThumbnailUrl());
                    startActivity(intent);
                } else {// 新闻
                    // Items with abilitytype "4" also send a rec_click event with their request id
                    // and upload it right away.
                    if ("4".equals(tagNewsBean.getAbilitytype())) {// 软广
                        DataReporter.reportEvent(context, "1_" + tagNewsBean.getDnewsid(), "rec_click", tagNewsBean.getRequestid(), 0, 0);
                        DataReporter.upload(context);
                    }
                    // Every article click is also queued with the channel id, the dnewsid and the
                    // video flag before the detail page opens by newsid.
                    MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(typeId, tagNewsBean.getDnewsid(), "click", tagNewsBean.getIsvideo());
                    MyCompanyDataReportUtil.trackShow(context);

                    String tagNewsID = tagNewsBean.getNewsid();
                    String clickLog = "onItemClick: 新闻" + tagNewsID;

                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("newsId", tagNewsID);
                    DeviceUtils.startActivitySafely(context, intent);
                }

            }
        });
    }

    /**
     * 新闻及广告数据都加载完成后，或者超时后，合并广告并刷新列表
     */
    private void refreshList() {
        mixedList.clear();
        boolean openGdtAd = gdtAdList.size() > 0 ? true : false;//广点通广告列表不为空
        boolean openSttAd = sttAdList.size() > 0 ? true : false;//快手广告列表不为空
        boolean openCsjAd = csjAdList.size() > 0 ? true : false;//穿山甲广告列表不为空

        // Which platforms returned ads decides the merge. One platform is copied as is, two are
        // interleaved with an order taken from AdConfig, and three go through mixAllAds. With no
        // ads, mixedList stays empty and only the adapter refresh happens.
        boolean sttBeforeGdt, csjBeforeGdt, sttBeforeCsj;
        if (openGdtAd && !openSttAd && !openCsjAd) {//仅有广点通广告
            this.mixedList.addAll(gdtAdList);
        } else if (openSttAd && !openGdtAd && !openCsjAd) {//仅有快手广告
            this.mixedList.addAll(sttAdList);
        } else if (openCsjAd && !openSttAd && !openGdtAd) {//仅有穿山甲广告
            this.mixedList.addAll(csjAdList);
        } else if (openGdtAd && openSttAd && !openCsjAd) {//快手广点通广告
            // True when the GDT index is lower, which puts GDT, the first list, at the start of
            // each pair. For example, typeZeroIndex 2 with typeOneIndex 1 gives false, and the STT
            // ad leads instead.
            sttBeforeGdt = AdConfig.typeZeroIndex < AdConfig.typeOneIndex;
            mixTwoAdLists(gdtAdList, sttAdList, sttBeforeGdt);
        } else if (openGdtAd && !openSttAd && openCsjAd) {//穿山甲广点通广告
            csjBeforeGdt = AdConfig.typeZeroIndex < AdConfig.typeTwoIndex;
            mixTwoAdLists(gdtAdList, csjAdList, csjBeforeGdt);
        } else if (!openGdtAd && openSttAd && openCsjAd) {//穿山甲快手广告
            sttBeforeCsj = AdConfig.typeOneIndex < AdConfig.typeTwoIndex;
            mixTwoAdLists(sttAdList, csjAdList, sttBeforeCsj);
        } else if (openGdtAd && openSttAd && openCsjAd) {
            mixAllAds();//穿山甲广点通快手广告
        }
        // mergedList keeps the ads from every load. The per-load lists are then emptied, so a
        // later 601 merges only ads that arrived since.
        mergedList.addAll(mixedList);
        //清空本次加载的广告列表
        gdtAdList.clear();
        sttAdList.clear();
        csjAdList.clear();
        if (adapter != null) {
            // The adapter gets the whole accumulated list each time, and the pull-to-refresh
            // spinner closes once the merge is done.
            adapter.setAds(mergedList);
            refreshLayout.finishRefresh();
        }
        // Clearing this lets the scroll listener start the next ad load.
        isLoadingMore = false;
    }

    /**
     * 穿山甲，广点通，快手广告顺序插入列表中
     */
    private void mixAllAds() {
        // Every loader pads its list to three entries, so the three lists are the same size
        // whenever this runs and the equal-size branch at the end is taken. The earlier branches
        // handle a strictly smallest list: they lay it out in triples and interleave the last n
        // entries of the other two, n being that smallest size.
        if (gdtAdList.size() < sttAdList.size() && gdtAdList.size() < csjAdList.size()) {//广点通广告数量最小
            fillTripleSlots(gdtAdList);//先按三种广告交替插入列表
            //其次穿山甲快手广告交替插入列表
            List sttListForTri = sttAdList.subList(sttAdList.size() - gdtAdList.size(), sttAdList.size());
            List csjListForTri = csjAdList.subList(csjAdList.size() - gdtAdList.size(), csjAdList.size());
            boolean sttBeforeCsj = AdConfig.typeOneIndex < AdConfig.typeTwoIndex;
            mixTwoAdLists(sttListForTri, csjListForTri, sttBeforeCsj);
        } else if (sttAdList.size() < gdtAdList.size() && sttAdList.size() < csjAdList.size()) {//快手广告数量最小
            fillTripleSlots(sttAdList);
            List gdtListForTri = gdtAdList.subList(gdtAdList.size() - sttAdList.size(), gdtAdList.size());
            List csjListForTri = csjAdList.subList(csjAdList.size() - sttAdList.size(), csjAdList.size());
            boolean gdtBeforeCsj = AdConfig.typeZeroIndex < AdConfig.typeTwoIndex;
            mixTwoAdLists(gdtListForTri, csjListForTri, gdtBeforeCsj);
        } else if (csjAdList.size() < gdtAdList.size() && csjAdList.size() < sttAdList.size()) {
            fillTripleSlots(csjAdList);
            List gdtListForTri = gdtAdList.subList(gdtAdList.size() - csjAdList.size(), gdtAdList.size());
            List sttListForTri = sttAdList.subList(sttAdList.size() - csjAdList.size(), sttAdList.size());
            boolean gdtBeforeStt = AdConfig.typeZeroIndex < AdConfig.typeOneIndex;
            mixTwoAdLists(gdtListForTri, sttListForTri, gdtBeforeStt);
        } else if (gdtAdList.size() == sttAdList.size() && gdtAdList.size() == csjAdList.size()) {
            fillTripleSlots(gdtAdList);
        }
    }

    /**
     * 穿山甲，广点通，快手广告交替插入列表中
     *
     * @param tagList 广告列表
     */
    private void fillTripleSlots(List tagList) {
        // Builds size × 3 entries in groups of three. Each slot takes the platform whose AdConfig
        // index matches its place (1, 2 or 3), with STT as the fallback, and the group number
        // picks the entry. tagList only sets the count, and the entries are read from the three
        // fields. Example: typeOneIndex 1, typeZeroIndex 2 and typeTwoIndex 3 with three ads each
        // give stt0, gdt0, csj0, stt1, gdt1, csj1, stt2, gdt2, csj2.
        for (int index = 0; index < (tagList.size() * 3); index++) {
            if (index % 3 == 0) {
                if (AdConfig.typeZeroIndex == 1) {
                    mixedList.add(index, gdtAdList.get(index / 3));
                } else if (AdConfig.typeTwoIndex == 1) {
                    mixedList.add(index, csjAdList.get(index / 3));
                } else {
                    mixedList.add(index, sttAdList.get(index / 3));
                }
            } else if (index % 3 == 1) {
                if (AdConfig.typeZeroIndex == 2) {
                    mixedList.add(index, gdtAdList.get((index - 1) / 3));
                } else if (AdConfig.typeTwoIndex == 2) {
                    mixedList.add(index, csjAdList.get((index - 1) / 3));
                } else {
                    mixedList.add(index, sttAdList.get((index - 1) / 3));
                }
            } else {
                if (AdConfig.typeZeroIndex == 3) {
                    mixedList.add(index, gdtAdList.get((index - 2) / 3));
                } else if (AdConfig.typeTwoIndex == 3) {
                    mixedList.add(index, csjAdList.get((index - 2) / 3));
                } else {
                    mixedList.add(index, sttAdList.get((index - 2) / 3));
                }
            }
        }

    }

    /**
     * 两种广告类型交替插入列表中
     *
     * @param typeOneAdList 第一广告
     * @param typeTwoAdList 第二广告
     * @param typeOneEmpty  第一广告是否排在前面
     */
    private void interleaveTwo(List typeOneAdList, List typeTwoAdList, boolean typeOneEmpty) {
        // Alternates entries at positions counted from the start of mixedList, which is empty when
        // refreshList calls this for two platforms. The flag picks which list fills the even
        // positions. Example: flag true with [A0, A1] and [B0, B1] gives A0, B0, A1, B1.
        for (int index = 0; index < (typeOneAdList.size() + typeTwoAdList.size()); index++) {
            if (index % 2 == 0) {
                if (typeOneEmpty) {
                    mixedList.add(index, typeOneAdList.get(index / 2));
                } else {
                    mixedList.add(index, typeTwoAdList.get(index / 2));
                }
            } else {
                if (typeOneEmpty) {
                    mixedList.add(index, typeTwoAdList.get((index - 1) / 2));
                } else {
                    mixedList.add(index, typeOneAdList.get((index - 1) / 2));
                }
            }
        }
    }

    /**
     * 两种广告类型交替插入列表中，长列表多出的部分补在最后
     *
     * @param typeOneAdList1 第一广告
     * @param typeTwoAdList2 第二广告
     * @param isFist         第一广告是否首位
     */
    private void mixTwoAdLists(List typeOneAdList1, List typeTwoAdList2, boolean isFist) {
        // Equal sizes, which is what the padded lists from refreshList always have, are simply
        // interleaved. Otherwise the shorter list is passed first, with the flag inverted when the
        // lists swap so the same platform still leads. Then the last n entries of the longer list
        // are appended, n being the shorter size.
        if (typeOneAdList1.size() < typeTwoAdList2.size()) {
            interleaveTwo(typeOneAdList1, typeTwoAdList2, isFist);
            mixedList.addAll(typeTwoAdList2.subList(typeTwoAdList2.size() - typeOneAdList1.size(), typeTwoAdList2.size()));
        } else if (typeOneAdList1.size() == typeTwoAdList2.size()) {
            interleaveTwo(typeOneAdList1, typeTwoAdList2, isFist);
        } else {
            interleaveTwo(typeTwoAdList2, typeOneAdList1, !isFist);
            mixedList.addAll(typeOneAdList1.subList(typeOneAdList1.size() - typeTwoAdList2.size(), typeOneAdList1.size()));
        }
    }

    /**
     * 列表不满三个元素，重复填补满三个元素，多余的删除
     *
     * @param insertList 广告列表
     * @return list
     */
    private List padToThree(List insertList) {
        // Returns exactly three entries by repeating the input and trimming the end. Examples: [a]
        // gives [a, a, a]; [a, b] grows to [a, b, a, b] and drops the last, giving [a, b, a]; five
        // entries give the first three. A list of three is returned itself, not copied. Every
        // caller checks that the list is non-empty first.
        List cachedList = new ArrayList();
        if (insertList.size() == 3) {
            return insertList;
        }
        while (cachedList.size() < 3) {
            cachedList.addAll(insertList);
        }
        if (cachedList.size() > 3) {
            int cha = cachedList.size() - 3;
            for (int index = 0; index < cha; index++) {
                cachedList.remove(cachedList.size() - 1);
            }
        }
        return cachedList;
    }


    /**
     * 请求新闻数据
     */
    private void requestNews() {
        // Channel 38 formats the video list URL with pageNum and then increments it, while other
        // channels let buildNewsUrl move pageNum. The response goes to parseNews, or to
        // onNewsError on failure.
        String newsUrl;
        if ("38".equals(typeId)) {
            newsUrl = String.format(listUrlFormat, pageNum);
            pageNum++;
        } else {
            newsUrl = buildNewsUrl(typeId);
        }
        newsUrl += "&shownews=1";
        // Start time for the ad wait budget computed in message 100.
        requestStartTime = System.currentTimeMillis();
        String urlLog = "loadUrl: " + newsUrl;
        HttpClient.getAsync(context, newsUrl, this::parseNews, this::onNewsError);
    }

    /**
     * 解析新闻数据，新闻不为空更新
     *
     * @param responseContent
     */
    private void parseNews(String responseContent) {
        try {
            // Any response that reaches here resets the retry count, even one that later fails to
            // parse.
            retryCount = 0;
            Gson gson = new Gson();
            List newsList;

            // Channel 38 wraps its list in a result field. A response without that field returns
            // here without posting a message, and lets loading more start again.
            if (typeId.equals("38")) {//38频道的数据在result字段中
                JSONObject returnJson = new JSONObject(responseContent);

                JSONArray resultJSONArray = returnJson.optJSONArray("result");
                if (resultJSONArray == null) {
                    hasMore = false;
                    return;
                }

                newsList = gson.fromJson(resultJSONArray.toString(), new TypeToken<List<NewsBean>>() {
                }.getType());

            } else {
                // Other channels return a bare JSON array. Each item's miniimg field is itself a
                // JSON array string, parsed here into MiniimgBean objects.
                newsList = gson.fromJson(responseContent, new TypeToken<List<NewsBean>>() {
                }.getType());
                for (int i = 0; i < newsList.size(); i++) {
                    List<NewsBean.MiniimgBean> miniimgList = gson.fromJson(((NewsBean) newsList.get(i)).getMiniimg(), new TypeToken<List<NewsBean.MiniimgBean>>() {
                    }.getType());
                    ((NewsBean) newsList.get(i)).setMiniimgList(miniimgList);
                }
            }
            // End of the network time that message 100 subtracts from the 2000 ms ad wait.
            responseTime = System.currentTimeMillis();
            if (newsList.size() > 0) {
                DeviceUtils.enabled = false;
                Message message = messageHandler.obtainMessage();
                message.obj = newsList;
                message.what = 100;
                messageHandler.sendMessage(message);
            } else {//没有更多数据
                // An empty page shows the end footer. hasMore is not touched here, so after a
                // load-more request it stays true and no further load-more starts.
                DeviceUtils.enabled = true;
                if (adapter != null) {
                    adapter.notifyFooterChanged(true);
                    refreshLayout.finishRefresh();
                }
            }
        } catch (Exception e) {
            // A parse failure clears hasMore so that scrolling can ask again, and it closes the
            // refresh spinner.
            e.printStackTrace();
            hasMore = false;
            if (adapter != null) {
                refreshLayout.finishRefresh();
            }
        }
    }

    /**
     * 网络请求失败，网络可用时间隔半秒重试，重试上限10次
     */
    private void onNewsError(String error) {
        // Retries up to 10 times, each 500 ms later through NEWS_RETRY, while the network is
        // available. After that, or when offline, the host's network view is updated and loading
        // is released. retryCount goes back to 0 only in parseNews.
        if (AppUtils.isNetworkAvailable(context) && retryCount < 10) {
            messageHandler.sendEmptyMessageDelayed(NEWS_RETRY, 500);
            retryCount++;
        } else {
            hasMore = false;
            ((NewslistpageActivity) context).updateNetworkView(false);
            refreshLayout.finishRefresh();
        }
    }

    /**
     * 加载广告
     *
     * @param isTiming 为true时不重新读取广告配置
     */
    private void loadAds(boolean isTiming) {
        if (!adsEnabled) {
            return;
        }
        // Resets the three flags and marks that news must wait for ads. Each platform that is not
        // requested is marked done at once, so the wait does not hold on it.
        waitingForAds = true;
        timedOut = false;
        gdtAdLoaded = false;
        csjAdLoaded = false;
        sttAdLoaded = false;
        if (!isTiming) {
            AdConfig.loadAdTypes(context);
        }

        // Cases: STT alone with its SDK ready loads STT and CSJ. STT alone without the SDK marks
        // STT done and loads GDT and CSJ. STT with another platform enabled marks STT done and
        // loads CSJ. In every case GDT also loads if typeZeroEnabled or gdtSkipped is set, and
        // without STT, CSJ loads if typeTwoEnabled or csjSkipped is set, skipped flags from
        // earlier loads included.
        if (AdConfig.typeOneEnabled) {//快手广告配置存在
            if (!AdConfig.typeZeroEnabled && !AdConfig.typeTwoEnabled) {
                if (ConfigPrefs.isSttsdkInited(context)) {
                    loadSttAd();
                } else {
                    sttAdLoaded = true;
                    gdtSkipped = true;
                }
            } else {
                sttAdLoaded = true;
            }
            csjSkipped = true;
        } else {
            sttAdLoaded = true;
        }
        if (AdConfig.typeZeroEnabled || gdtSkipped) {
            loadGdtAd();
        } else {
            gdtAdLoaded = true;
        }

        if (AdConfig.typeTwoEnabled || csjSkipped) {
            loadCsjAd();
        } else {
            csjAdLoaded = true;
        }
    }

    /**
     * 【广点通】加载广告
     */
    private void loadGdtAd() {
        int width = AppUtils.videoWidth;
        // Ad width is the video width converted from px to dp, or 330 dp while AppUtils.videoWidth
        // is 0. The height is left to the SDK.
        int expressViewWidth = width != 0 ? AppUtils.pxToDp(context, width) : 330;
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context,
                new ADSize(expressViewWidth, ADSize.AUTO_HEIGHT),
                context.getString(R.string.gdt_messageid_news_list), new NativeExpressAD.NativeExpressADListener() {
            //广点通广告
            @Override
            public void onNoAD(AdError adError) {
                String errorLog = "xxl_gdt:" + adError.getErrorMsg() + "_" + adError.getErrorCode();
                // Marks GDT done so the news wait does not hold on it.
                gdtAdLoaded = true;
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {//广点通广告回调监听
                if (list != null && list.size() > 0) {
                    for (int index = 0; index < list.size(); index++) {
                        // Each returned view is rendered before the list is padded to three and
                        // stored.
                        list.get(index).render();
                    }
                    gdtAdList = padToThree(list);
                    notifyAdLoaded();
                    gdtAdLoaded = true;
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {//模板渲染失败
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {//广告曝光回调
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {//广告点击回调
                // The click is reported only when user-action recording is on, tagged with the gdt
                // platform and the feed ad type.
                if (ConfigPrefs.isRecordUserActionOn(context)) {
                    HttpClient.get(context, SearchUrlTracker.buildReportUrl(context, "click") + "&adplatform=" + "gdt" + "&adtype=" + "信息流");
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {//广告关闭
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }
        });
        // Video ads play muted, and three ads are requested to match the three slots padToThree
        // fills.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        nativeExpressAD.setVideoPlayPolicy(1);
        nativeExpressAD.loadAD(3);
    }

    /**
     * 【穿山甲】加载广告
     */
    private void loadCsjAd() {
        // The CSJ native loader is created on first use. If AdSdkHelper has no manager, the method
        // returns with csjAdLoaded still false, so the news wait runs to its timeout.
        if (ttAdNative == null) {
            initCsjAdNative();
        }
        if (ttAdNative == null) {
            return;
        }
        int width = AppUtils.videoWidth;
        // feed广告请求类型参数
        int expressViewWidth = width != 0 ? AppUtils.pxToDp(context, width) : 330;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(context.getString(R.string.csj_messageid_news_list))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(expressViewWidth, 0) //期望模板广告view的size,单位dp
                .setAdCount(3) //请求广告数量为3
                .build();
        //请求信息流模板广告
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String errorLog = "xxl_csj:" + message + "_" + code;
                // Marks CSJ done so the news wait does not hold on it.
                csjAdLoaded = true;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() > 0) {
                    // Padding repeats entries, so a repeated ad is rendered and given listeners
                    // once per copy.
                    List<TTNativeExpressAd> cachedList = padToThree(ads);//补齐为3条
                    renderCsjAds(cachedList);
                }
            }
        });
    }

    /**
     * 【穿山甲】渲染广告并设置监听
     *
     * @param ads
     */
    private void renderCsjAds(List<TTNativeExpressAd> ads) {

        for (TTNativeExpressAd ad : ads) {
            ad.render();
            //处理不喜欢反馈
            ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String s) {
                    //用户选择不喜欢原因后，提示感谢反馈
                    Toast.makeText(context, "感谢您的反馈，我们将为您带来更优质的广告体验", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRefuse() {
                }
            });
            //广告点击时上报
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    // The click is reported only when user-action recording is on, tagged with the
                    // csj platform and the feed ad type.
                    if (ConfigPrefs.isRecordUserActionOn(context)) {
                        HttpClient.get(context, SearchUrlTracker.buildReportUrl(context, "click") + "&adplatform=" + "csj" + "&adtype=" + "信息流");
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                }
            });
        }
        // The list is stored and the flag is set only after every ad has its listeners.
        csjAdList = ads;
        notifyAdLoaded();
        csjAdLoaded = true;

    }

    /**
     * 【穿山甲】初始化原生AdNative
     */
    private void initCsjAdNative() {
        TTAdManager adManager = AdSdkHelper.getAdManager();//获取TTAdManager对象
        if (adManager == null) {
            return;
        }
        ttAdNative = adManager.createAdNative(context);//创建TTAdNative对象,用于调用广告请求接口
    }

    /**
     * Packs the page and the timeout flag into a Bundle for message 600. The news is therefore
     * added and merged on the handler thread, even when this is called from the Timer thread.
     */
    private void sendNews(boolean isTimeOut, Collection tempNewsList) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTimeOut", isTimeOut);
        bundle.putParcelableArrayList("tempNewsList", (ArrayList) tempNewsList);
        Message msg = messageHandler.obtainMessage();
        msg.what = 600;
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    private void notifyAdLoaded() {
        // Acts only after news was shown on timeout. While the wait is still running, the timer
        // itself notices the loaded flags.
        if (timedOut) {
            messageHandler.sendEmptyMessage(601);
        }
    }


    /**
     * 具体的url地址，列表为空时从第1页开始
     *
     * @param typeId：channel之间的typeid
     */
    public String buildNewsUrl(String typeId) {
        // pageNum advances only when news is already listed. An empty list, as after
        // pull-to-refresh, restarts at page 1. Example: with 10 items loaded and pageNum 1, the
        // request asks for Pnum=2.
        if (newsList.size() > 0) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        String loadUrl = "https://service.newsfeed.example/service/getnewslistforsafebrowserv2?mac="
                + DeviceUtils.getMacAddress2(context) +
                "&device="
                + DeviceUtils.getDeviceId2(context)
                + "&Pnum=" + pageNum
                + "&Size=10&typeId=" + typeId + "&rnd=" + DeviceUtils.randomDigits(6)
                + "&ld=" + ConfigPrefs.getUserId(context);
        return loadUrl;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView, which casts it to Activity to read the display size.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news, container, false);

        // Ads are enabled only when ReviewStateHelper.isReviewed returns true. This is read once
        // each time the view is created.
        adsEnabled = ReviewStateHelper.isReviewed(context);

        Display mDisplay;
        mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        int newsItemWidth = mDisplay.getWidth();

        if (newsItemWidth > mDisplay.getHeight()) {
            newsItemWidth = mDisplay.getHeight();
        }
        //按屏幕短边计算四图及三图新闻的单图宽度
        itemWidthFour = (newsItemWidth - AppUtils.dpToPx(context, 46)) / 4;
        // Example: a 1080 px short side at density 3 gives (1080 - 138) / 4 = 235 px and (1080 -
        // 108) / 3 = 324 px, with integer division dropping the remainder.
        itemWidthThree = (newsItemWidth - AppUtils.dpToPx(context, 36)) / 3;

        // Paging restarts for each newly created view.
        pageNum = 1;
        recyclerView = view.findViewById(R.id.lfrecycler);
        refreshLayout = view.findViewById(R.id.swipref);
        tabLayout = view.findViewById(R.id.tab_cons);
        if (AppUtils.isNightMode(context)) {
            refreshLayout.setBackgroundColor(Color.parseColor("#111111"));
            tabLayout.setBackgroundColor(Color.parseColor("#111111"));
        }
        // Screen and video sizes are stored in AppUtils before the list and the ad loaders run.
        AppUtils.baseWidth = AppUtils.getScreenWidth(context);
        AppUtils.screenHeight = AppUtils.getScreenHeight(context);
        AppUtils.setVideoSize(context);
        // setupList runs first so the adapter and refresh layout exist when the responses arrive.
        // News and ads are then requested in parallel.
        setupList();
        requestNews();
        // 加载广告
        loadAds(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a pending retry or list update from running after the
        // fragment is destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        // Each GDT and CSJ view in mergedList is destroyed here. STT entries are left as they are.
        for (int i = 0; i < mergedList.size(); i++) {
            Object itemData = mergedList.get(i);
            if (itemData instanceof NativeExpressADView) {
                ((NativeExpressADView) itemData).destroy();
            } else if (itemData instanceof TTNativeExpressAd) {
                ((TTNativeExpressAd) itemData).destroy();
            }
        }
    }

}
