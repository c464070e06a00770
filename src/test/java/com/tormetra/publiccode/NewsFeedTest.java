/*
 * Covers the news feed at several levels. NewslistpageActivity's tests cover channel tabs, paging,
 * pull-to-refresh and taps into articles and videos against the server. NewsListAdapter2's test
 * checks how ad rows interleave with news rows, and another test covers AdConfig's slot counting
 * and ChannelTypeMapper. The older NewsListAdapter's tests cover where it puts express-ad views.
 * setUp turns review state on for the installed version and enables ad networks 0, 1 and 2 before
 * AdSdkHelper.init runs. Ads are java.lang.reflect.Proxy objects that implement the SDK interfaces
 * and answer null to every call except getExpressAdView.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.google.gson.Gson;
import com.tormetra.publiccode.activity.news.NewsDetailsActivity;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.publiccode.activity.news.VideoPlaybackActivity;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.bean.NewsListBean;
import com.tormetra.publiccode.channel.ChannelTypeMapper;
import com.tormetra.publiccode.news.NewsListAdapter;
import com.tormetra.publiccode.news.NewsListAdapter2;
import com.tormetra.publiccode.util.AdConfig;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends StubServerTest {

    @Before
    public void setUp() throws Exception {
        // ads are asked of every network (review state on), as the app's start sets it up
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // The key is "ReviewState" followed by the versionName, so the version is read from the
        // package manager to match the running build. commit() writes synchronously, so the value
        // is in place before AdSdkHelper.init runs.
        context.getSharedPreferences("config", 0).edit().putString("ReviewState" + version, "1").commit();
        ConfigPrefs.setNewsMessageAdConfig(context, "0,1,2");
        AdSdkHelper.init(context);
    }

    @Test
    public void channelsListPagesRefreshAndOpenArticlesAndVideos() throws Exception {
        NewslistpageActivity activity = Robolectric.buildActivity(NewslistpageActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_tabs)).getChildAt(0);
        // Nine tabs are expected, with 推荐 first, 视频 second and 军事 last.
        assertEquals(9, strip.getChildCount());
        assertEquals("推荐", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("视频", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("军事", ((TextView) strip.getChildAt(8)).getText().toString());

        // 推荐: page 1 is 10 items, every third with three images; the ad stand-ins fill no row
        RecyclerView list = page(activity, 0);
        // Eleven rows means the ten page-1 items plus one extra row, so no ad row is counted.
        CoreTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        assertEquals("新闻 0-1", title(list, 0));
        // The third item (index 2) has three images and so gets view type 1. title() falls back to
        // third_title for rows like this.
        assertEquals(1, list.getAdapter().getItemViewType(2));
        assertEquals("新闻 0-3", title(list, 2));
        // The first ten rows are all type 0 or 1, so none of them is an ad or video row.
        for (int i = 0; i < 10; i++) assertTrue(list.getAdapter().getItemViewType(i) <= 1);

        // swiping to the end loads page 2
        swipe((View) list.getParent(), 700, 50);
        CoreTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // The second request to the list endpoint carries Pnum 2.
        assertEquals("2", server.requests("/service/getnewslistforsafebrowserv2").get(1).param("Pnum"));
        // pulling down at the top starts again from page 1
        list.scrollToPosition(0);
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        // Dragging down from y = 50 to y = 700 refreshes the list. The count returning to 11 shows
        // that page 2's rows were dropped rather than kept.
        swipe((View) list.getParent(), 50, 700);
        CoreTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        // last returns the most recent request for typeId "0", which here is the refresh, so Pnum
        // is back to 1.
        assertEquals("1", last("/service/getnewslistforsafebrowserv2", "0").param("Pnum"));
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        // Row 3 is the fourth item, whose id "0-4" follows the same numbering as the titles
        // checked above.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("0-4", article.getStringExtra("newsId"));

        // 视频 (typeId 38) lists videos; a tap opens the player with the row's video
        strip.getChildAt(1).performClick();
        RecyclerView videos = page(activity, 1);
        CoreTestSupport.waitFor(() -> videos.getAdapter().getItemCount() == 11);
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        // Video rows use view type 2.
        assertEquals(2, videos.getAdapter().getItemViewType(0));
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), video.getComponent().getClassName());
        // The extras carry row 1's video URL, title, author ("au"), play count and thumbnail
        // ("turl").
        assertEquals("http://static.cdn.example/video/2.mp4", video.getStringExtra("url"));
        assertEquals("视频 2", video.getStringExtra("title"));
        assertEquals("作者 2", video.getStringExtra("au"));
        assertEquals("200", video.getStringExtra("playcount"));
        assertEquals("http://static.cdn.example/video/2.jpg", video.getStringExtra("turl"));
    }

    @Test
    public void aRefusedConnectionShowsTheRetryView() throws Exception {
        // With the server stopped, every request is refused.
        server.stop();
        NewslistpageActivity activity = Robolectric.buildActivity(NewslistpageActivity.class).setup().get();
        // ten retries, 500 ms apart on the main looper's clock, then the retry view
        CoreTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.cons_refresh).getVisibility() == View.VISIBLE;
        });
        // The pager is hidden while the retry view shows.
        assertEquals(View.GONE, activity.findViewById(R.id.viewpagers).getVisibility());
    }

    @Test
    public void adRowsTakeTheirSlotsInOrderAndEveryNewsItemShowsOnce() {
        // Every method of this STTNativeAdData returns null. Only the number of ads in the list
        // matters for where rows go here.
        Object ad = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{STTNativeAdData.class}, (p, m, a) -> null);
        // Sweeps 0 to 3 ads over 1 to 20 news items, 4 × 20 = 80 layouts in all.
        for (int k = 0; k <= 3; k++) {
            for (int n = 1; n <= 20; n++) {
                List<NewsBean> news = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    // Items with i % 3 == 0 (0, 3, 6, …) get miniimgsize 3 and are expected as row
                    // type 1. All other items get 1 and are expected as type 0.
                    news.add(new Gson().fromJson("{\"miniimgsize\":\"" + (i % 3 == 0 ? 3 : 1) + "\"}", NewsBean.class));
                }
                NewsListAdapter2 adapter = new NewsListAdapter2(news, context, 10, 10, "0");
                adapter.setAds(new ArrayList<>(Collections.nCopies(k, ad)));
                List<Integer> shown = new ArrayList<>(), adsRead = new ArrayList<>();
                int rows = adapter.getItemCount();
                // Whatever the mix, the last row is the footer, of type 6.
                assertEquals(6, adapter.getItemViewType(rows - 1));   // the footer
                for (int p = 0; p < rows - 1; p++) {
                    int type = adapter.getItemViewType(p);
                    // Type 7 marks an ad row, and getAdIndex says which ad it shows. For every
                    // other row, getNewsPosition gives the news index.
                    if (type == 7) {
                        adsRead.add(adapter.getAdIndex(p));
                    } else {
                        int item = adapter.getNewsPosition(p);
                        shown.add(item);
                        assertEquals("row type of item " + item, item % 3 == 0 ? 1 : 0, type);
                    }
                }
                String layout = n + " news, " + k + " ads";
                // The news indexes must appear as 0..n-1 in order, so every item shows exactly
                // once and none is skipped or repeated.
                for (int i = 0; i < n; i++) assertEquals(layout, (Integer) i, shown.get(i));
                assertEquals(layout, n, shown.size());
                // Ads are used in list order: the first ad row shows ad 0, the next ad 1, and so
                // on.
                for (int j = 0; j < adsRead.size(); j++) assertEquals(layout, (Integer) j, adsRead.get(j));
                // All k ads must be placed once there are at least 4k news items; for example, 3
                // ads need 12 items. With fewer items, the test does not require every ad to
                // appear.
                if (n >= 4 * k) assertEquals(layout, k, adsRead.size());
            }
        }
    }

    @Test
    public void adSlotsCountEachNetworkOnceAndChannelsMapToTypeIds() {
        // With only network 1 configured, the expected count is 1 when both flags are false and 3
        // when both are true.
        ConfigPrefs.setNewsMessageAdConfig(context, "1");   // STT alone: GDT and CSJ may stand in for it
        AdConfig.loadAdTypes(context);
        assertEquals(1, AdConfig.countAdSlots(false, false));
        assertEquals(3, AdConfig.countAdSlots(true, true));
        ConfigPrefs.setNewsMessageAdConfig(context, "0,1,2");
        AdConfig.loadAdTypes(context);
        assertEquals(3, AdConfig.countAdSlots(true, true));
        // A repeated network counts once: "2,2" gives one slot.
        ConfigPrefs.setNewsMessageAdConfig(context, "2,2");
        AdConfig.loadAdTypes(context);
        assertEquals(1, AdConfig.countAdSlots(false, true));

        // 视频 maps to type id 38, while 推荐 and 本地 both map to "0".
        assertEquals("38", ChannelTypeMapper.toTypeId("视频"));
        assertEquals("0", ChannelTypeMapper.toTypeId("推荐"));
        assertEquals("0", ChannelTypeMapper.toTypeId("本地"));
    }

    @Test
    public void theOldListShowsAnAdInItsLastRow() {
        View adView = new View(context);
        // Three news rows come first (positions 0 to 2), so position 3 is the ad row. Binding it
        // is expected to attach adView inside the holder's news_csj_ad_item_framelayout.
        NewsListAdapter adapter = oldList(3, adView);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(3));
        adapter.onBindViewHolder(holder, 3);
        assertSame(holder.itemView.findViewById(R.id.news_csj_ad_item_framelayout), adView.getParent());
    }

    @Test
    public void theOldListMovesAnAdToTheHolderItIsRecycledInto() {
        View adView = new View(context);
        NewsListAdapter adapter = oldList(4, adView);
        // Two holders of view type 5 are bound in turn to the same ad position. A View can have
        // only one parent, and addView throws IllegalStateException if the view is already
        // attached, so adView has to leave the first holder before it can join the second.
        RecyclerView.ViewHolder before = adapter.onCreateViewHolder(new FrameLayout(context), 5);
        RecyclerView.ViewHolder after = adapter.onCreateViewHolder(new FrameLayout(context), 5);
        adapter.onBindViewHolder(before, 3);
        adapter.onBindViewHolder(after, 3);
        assertSame(after.itemView.findViewById(R.id.news_csj_ad_item_framelayout), adView.getParent());
    }

    @Test
    public void theOldListInsertsAnAppendedPage() {
        NewsListAdapter adapter = oldList(3, new View(context));
        List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                changes.add("moved " + from + ">" + to);
            }
        });
        // The list starts with three news rows and one ad row. Appending one ad and three news
        // items is expected to be reported as a single insert of 4 rows at position 4, with no
        // move notifications.
        adapter.appendItems(new ArrayList<>(Collections.singletonList(expressAd(new View(context)))), oldNews(3));
        assertEquals(Collections.singletonList("inserted 4+4"), changes);
    }

    /** NewsListAdapter with the given number of single-picture news items and one ad. */
    private NewsListAdapter oldList(int news, View adView) {
        return new NewsListAdapter(oldNews(news), context, 10, 4, new ArrayList<>(Collections.singletonList(expressAd(adView))));
    }

    private static ArrayList<NewsListBean> oldNews(int n) {
        ArrayList<NewsListBean> news = new ArrayList<>();
        // An empty miniimg with miniimgsize 1 makes each item a single-picture news item.
        for (int i = 0; i < n; i++) news.add(new Gson().fromJson("{\"miniimg\":\"\",\"miniimgsize\":\"1\"}", NewsListBean.class));
        return news;
    }

    private TTNativeExpressAd expressAd(View view) {
        // The proxy returns the given view for getExpressAdView and null for every other method.
        return (TTNativeExpressAd) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TTNativeExpressAd.class},
                (p, m, a) -> m.getName().equals("getExpressAdView") ? view : null);
    }

    private static RecyclerView page(NewslistpageActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // the recycler is looked up inside that fragment's view.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpagers + ":" + position)
                .getView().findViewById(R.id.lfrecycler);
    }

    private static String title(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView title = row.findViewById(R.id.single_title);
        // One-picture rows have single_title and three-picture rows have third_title, so the
        // helper tries the first and falls back to the second.
        return (title != null ? title : (TextView) row.findViewById(R.id.third_title)).getText().toString();
    }

    private StubServer.Recorded last(String path, String typeId) {
        StubServer.Recorded found = null;
        // The loop keeps overwriting found, so it returns the last matching request, or null if
        // none matches.
        for (StubServer.Recorded r : server.requests(path)) if (typeId.equals(r.param("typeId"))) found = r;
        return found;
    }

    /** A finger drag on the view from y0 to y1. */
    private static void swipe(View view, float y0, float y1) {
        // Sends a down event, ten moves 20 ms apart that each cover a tenth of the distance, and
        // an up event at 400 ms. For 700 → 50, the first move lands at y = 700 + (−650) × 1/10 =
        // 635.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
