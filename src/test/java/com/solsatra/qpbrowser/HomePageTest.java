package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.ld.app.yiliubagame.GameListActivity;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The home page: the server's sites, the weather header, the news channels and their entries. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void homeShowsServerSitesWeatherAndNews() throws Exception {
        StubServer server = StubServer.start();
        // The settings answer: news on, the review state, and the sites of the home grid
        server.setData("appsettings.2", "{\"newsconfig\":\"1\",\"restate\":\"1\",\"timestamp\":\"0\",\"position1data\":{"
                + "\"title\":[\"游戏\",\"新闻\",\"站点甲\"],\"siteid\":[\"7\",\"8\",\"9\"],\"version\":[\"3\"],\"url\":["
                + "\"http://game.example/list?device=android\",\"https://news.portal.example/newshome?deviceid=\",\"http://a.example/\"]}}");
        ActivityController<BrowserActivity> browser = BrowserTestSupport.start(server, null, false);
        View home = browser.get().getWindow().getDecorView();
        BrowserTestSupport.assertShows(home, "游戏", "新闻", "站点甲", "成都", "18°", "良68", "多云", "新闻 0-1");

        // Another channel's tab shows that channel's list
        SlidingTabLayout tabs = home.findViewById(R.id.tabLayout);
        tabs.getTitleView(2).performClick();
        BrowserTestSupport.assertShows(home, "新闻 1-1");

        // The game entry opens the game list, the news entry the news feed
        assertEquals(GameListActivity.class.getName(), clickSite(browser, "游戏").getComponent().getClassName());
        assertEquals(NewslistpageActivity.class.getName(), clickSite(browser, "新闻").getComponent().getClassName());

        // Offline, the next start shows the sites and weather kept from the server's answers
        server.stop();
        browser.pause().stop().destroy();
        View again = Robolectric.buildActivity(BrowserActivity.class).setup().get().getWindow().getDecorView();
        BrowserTestSupport.assertShows(again, "游戏", "新闻", "站点甲", "成都", "18°");
    }

    @Test
    public void aWeatherAnswerWithoutItsDateShowsNoTemperature() throws Exception {
        StubServer server = StubServer.start();
        server.setData("appsettings.19", "{\"status\":\"success\",\"results\":[{\"currentCity\":\"${place}\",\"pm25\":\"68\","
                + "\"weather_data\":[{\"weather\":\"多云\"}]}]}");
        View home = BrowserTestSupport.start(server, null, false).get().getWindow().getDecorView();
        BrowserTestSupport.assertShows(home, "多云");
        assertEquals("", ((TextView) home.findViewById(R.id.temperature_text)).getText().toString());
        server.stop();
    }

    /** Taps the home grid's site with the title; returns the activity it started. */
    private static Intent clickSite(ActivityController<BrowserActivity> browser, String title) {
        GridView grid = browser.get().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(((SiteEntry) grid.getItemAtPosition(i)).getTitle())) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        return shadowOf(browser.get()).getNextStartedActivity();
    }
}
