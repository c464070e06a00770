/*
 * Drives VideoPlaybackActivity under Robolectric against the stub server that StubServerTest
 * starts before each test; JUnit runs the superclass @Before first. The start helper stores a
 * review state in the config preferences and then opens the page for video 3 through intent
 * extras. The tests wait until the recommended list has loaded from the server and lay out the
 * window at 480 by 800. They then check the player, the titles and the extras of the page that a
 * tapped item starts.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.activity.news.VideoPlaybackActivity;
import com.tormetra.publiccode.util.AdSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jzvd.JzvdStd;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest extends StubServerTest {

    @Before
    public void setUp() throws Exception {
        AdSdkHelper.init(context);   // as the app's start does
    }

    @Test
    public void setsUpTheVideoListsRelatedAndRecommendedPagesAndOpensATappedOne() throws Exception {
        VideoPlaybackActivity activity = open("0");
        JzvdStd player = activity.findViewById(R.id.jztv_video);
        assertEquals("http://static.cdn.example/video/3.mp4", player.jzDataSource.getCurrentUrl());
        assertEquals("视频 3", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        // The expected label joins the play count extra and the author extra with four spaces.
        assertEquals("播放: 300    作者 3", ((TextView) activity.findViewById(R.id.pla_video)).getText().toString());

        // at the bottom the list first grows, the next time it asks for more
        RecyclerView recommended = activity.findViewById(R.id.recycvler_playback);
        ScrollView scroll = activity.findViewById(R.id.scrollbottom);
        scrollToBottom(activity, scroll);
        // Back to the top first: a scrollTo to the position the view already has changes nothing,
        // so the second bottom reach needs this step.
        scroll.scrollTo(0, 0);
        scrollToBottom(activity, scroll);
        // open already waited for 10 items, so a count of 15 shows that the second bottom reach
        // fetched more.
        CoreTestSupport.waitFor(() -> recommended.getAdapter().getItemCount() == 15);

        // Lays out again so the newly added rows have view holders; an item that has not been laid
        // out gives none to click.
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        // Row 0 is video 1, so row 1 must start the page for video 2 with its five extras.
        recommended.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://static.cdn.example/video/2.mp4", next.getStringExtra("url"));
        assertEquals("视频 2", next.getStringExtra("title"));
        assertEquals("作者 2", next.getStringExtra("au"));
        assertEquals("200", next.getStringExtra("playcount"));
        assertEquals("http://static.cdn.example/video/2.jpg", next.getStringExtra("turl"));

        RecyclerView related = activity.findViewById(R.id.playback_recycler);
        related.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("视频 5", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void withAdsRequestedTheListsStillShow() throws Exception {
        // Only open's own checks run here: with review state 1, both lists must still fill and
        // show.
        open("1");
    }

    @Test
    public void fewerThanSixVideosShowOneRowEach() throws Exception {
        server.setData("video.count", "4");
        VideoPlaybackActivity activity = start("0");
        RecyclerView related = activity.findViewById(R.id.playback_recycler);
        RecyclerView recommended = activity.findViewById(R.id.recycvler_playback);
        // Waits for 4 rather than calling open, which expects 10 recommended items and 6 related
        // rows.
        CoreTestSupport.waitFor(() -> recommended.getAdapter().getItemCount() == 4);
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        assertEquals(4, related.getChildCount());
        assertEquals("视频 4", ((TextView) related.getChildAt(3).findViewById(R.id.single_title)).getText().toString());
    }

    /** Opens the page for video 3 with the review state given, and waits for both lists. */
    private VideoPlaybackActivity open(String reviewState) throws Exception {
        VideoPlaybackActivity activity = start(reviewState);
        RecyclerView related = activity.findViewById(R.id.playback_recycler);
        RecyclerView recommended = activity.findViewById(R.id.recycvler_playback);
        CoreTestSupport.waitFor(() -> recommended.getAdapter().getItemCount() == 10);
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        assertEquals(View.VISIBLE, related.getVisibility());
        // Ten videos are served, but the related list is expected to show six rows.
        assertEquals(6, related.getChildCount());
        assertEquals("视频 1", ((TextView) related.getChildAt(0).findViewById(R.id.single_title)).getText().toString());
        assertEquals("视频 1", ((TextView) recommended.getChildAt(0).findViewById(R.id.title_tv_playback)).getText().toString());
        return activity;
    }

    /** Starts the page for video 3 with the review state given. */
    private VideoPlaybackActivity start(String reviewState) throws Exception {
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // The key ends with the app's version name. commit writes synchronously, so the value is
        // stored before the activity is built.
        context.getSharedPreferences("config", 0).edit().putString("ReviewState" + version, reviewState).commit();
        Intent intent = new Intent(context, VideoPlaybackActivity.class)
                .putExtra("url", "http://static.cdn.example/video/3.mp4").putExtra("title", "视频 3")
                .putExtra("au", "作者 3").putExtra("playcount", "300").putExtra("turl", "http://static.cdn.example/video/3.jpg");
        return Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
    }

    private static void scrollToBottom(VideoPlaybackActivity activity, ScrollView scroll) {
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        // The largest scroll offset is the content height less the viewport height: 2400 of
        // content in a ScrollView 700 high scrolls to 1700.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
    }
}
