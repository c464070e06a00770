package com.flyco.tablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The tab strip, location and share stand-ins that the browser's start reaches. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void tabsFollowThePagerAndTapsSelectPages() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return 3; }
            @Override
            public CharSequence getPageTitle(int position) { return "ABC".substring(position, position + 1); }
            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        tabs.setViewPager(pager);
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) { calls.add("select " + position); }
            @Override
            public void onTabReselect(int position) { calls.add("reselect " + position); }
        });
        assertEquals("B", tabs.getTitleView(1).getText().toString());
        assertTrue(tabs.getTitleView(0).isSelected());

        tabs.getTitleView(2).performClick();
        tabs.getTitleView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("select 2", "reselect 2"), calls);
        assertTrue(tabs.getTitleView(2).isSelected());

        pager.setCurrentItem(1);
        assertTrue(tabs.getTitleView(1).isSelected());
        assertFalse(tabs.getTitleView(2).isSelected());
    }

    @Test
    public void locationReportsNoFixOnTheMainThread() {
        LocationClient client = new LocationClient(activity);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                calls.add(location.getLocType() + " " + location.getAddress().city);
                client.unRegisterLocationListener(this);
            }
            @Override
            public void onConnectHotSpotMessage(String message, int code) { }
        });
        client.start();
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        client.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("167 null"), calls);
    }

    @Test
    public void shareAndSignInAreCancelled() {
        UMWeb web = new UMWeb("https://page.example/");
        web.setTitle("t");
        new ShareAction(activity).withMedia(web).setCallback(new UMShareListener() {
            public void onStart(SHARE_MEDIA p) { calls.add("start " + p); }
            public void onResult(SHARE_MEDIA p) { calls.add("result " + p); }
            public void onError(SHARE_MEDIA p, Throwable t) { calls.add("error " + p); }
            public void onCancel(SHARE_MEDIA p) { calls.add("cancel " + p); }
        }).setPlatform(SHARE_MEDIA.WEIXIN).share();
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            public void onStart(SHARE_MEDIA p) { calls.add("start " + p); }
            public void onComplete(SHARE_MEDIA p, int action, Map<String, String> data) { calls.add("complete " + p); }
            public void onError(SHARE_MEDIA p, int action, Throwable t) { calls.add("error " + p); }
            public void onCancel(SHARE_MEDIA p, int action) { calls.add("cancel " + p + " " + action); }
        });
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start WEIXIN", "cancel WEIXIN", "start QQ", "cancel QQ 2"), calls);
    }
}
