/*
 * Drives one page video through the browser's in-page player under Robolectric: the resource load
 * that detects it, the playback controls, full screen, download, and replay from saved history. A
 * StubServer serves the page and an HLS playlist whose only segment comes from endlessStream.
 * ExoPlayer therefore learns a 60-second length, while the segment never finishes or fails.
 * ready() makes by hand the player callbacks a device would raise, and idle() runs queued
 * main-thread work after each step. Each test instance opens its own server and stream, and
 * tearDown releases them after the player.
 */
package com.solsatra.qpbrowser;

import static com.solsatra.qpbrowser.BrowserTestSupport.idle;
import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.view.BrowserWebView;
import com.solsatra.qpbrowser.view.JZMediaExo;
import com.solsatra.qpbrowser.webViewVideo.MyJzvdStd;
import com.solsatra.qpbrowser.webViewVideo.VideoHistoryDao;
import com.solsatra.qpbrowser.webViewVideo.WebVideoChecker;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.tormetra.publiccode.CoreTestSupport;

import cn.jzvd.Jzvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebVideoPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so every test starts its own StubServer
     * and endless stream on fresh ports.
     */
    private final StubServer server = StubServer.start();
    private final ServerSocket stream = endlessStream();

    @After
    public void tearDown() throws Exception {
        // Players are released and their queued work idled before the stream closes, so ExoPlayer
        // stops reading first. Closing the socket also ends each serving thread's write loop,
        // which checks isClosed.
        Jzvd.releaseAllVideos();
        idle(10);
        stream.close();
        server.stop();
        BrowserTestSupport.end();
    }

    @Test
    public void aPageVideoPlaysInThePagePlayerAndIsSavedReplayedAndDownloaded() throws Exception {
        // The video url points at the name passed to putFile below. The playlist names the stream
        // by its loopback address and the port picked when it was bound.
        String page = server.baseUrl() + "/files/page.html", video = server.baseUrl() + "/files/clip.m3u8";
        // a 60 s video whose one segment keeps loading: ExoPlayer knows its length and never fails
        server.putFile("clip.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:60\n#EXTINF:60.0,\nhttp://"
                + stream.getInetAddress().getHostAddress() + ":" + stream.getLocalPort() + "/seg.ts\n#EXT-X-ENDLIST\n").getBytes());
        BrowserActivity activity = startBrowser(page);
        BrowserController2 controller = BrowserTestSupport.controller(activity);
        BrowserWebView webView = controller.getCurrentTab().webView;

        // a script from a host whose name holds ".mov" is no video; the video the page loads goes
        // to the in-page player, over the page
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://www.movies.example/app.js");
        idle(10);
        // Null means the script url did not create a player.
        assertNull(webView.getMyJzvdStd());
        shadowOf(webView).getWebViewClient().onLoadResource(webView, video);
        idle(10);
        MyJzvdStd player = webView.getMyJzvdStd();
        // The player's grandparent is the web view, so it sits inside the page, one container
        // down, rather than on the window.
        assertSame(webView, player.getParent().getParent());
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // The player stays in STATE_PREPARING until ready() supplies the surface and the ready
        // state. Only then does it report STATE_PLAYING.
        JZMediaExo media = ready(player);
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        assertEquals(60000, media.getDuration());

        // speed 1.5 from the speed panel
        player.findViewById(R.id.playbackButton).performClick();
        RecyclerView speeds = player.findViewById(R.id.speed_list_view);
        // Laying out the decor view at 1080x1920 makes the RecyclerView bind its rows, so
        // getChildAt(4) returns a view. That fifth row is the one labelled 1.5.
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 1080, 1920);
        TextView speed = speeds.getChildAt(4).findViewById(R.id.speed_item_speed);
        assertEquals("1.5", speed.getText().toString());
        speed.performClick();
        assertEquals("1.5", ((TextView) player.findViewById(R.id.playbackButton)).getText().toString());
        // The chosen speed is also read back through WebVideoChecker from the activity, not only
        // from the button label.
        assertEquals(1.5f, WebVideoChecker.getSpeed(activity), 0);

        // loop on: the ended video starts again
        player.findViewById(R.id.video_loop).performClick();
        assertEquals("已开启循环播放", ShadowToast.getTextOfLatestToast());
        // The clip's end is raised by calling the ExoPlayer listener with STATE_ENDED. With loop
        // on, the player returns to preparing and needs ready() again.
        media.onPlayerStateChanged(true, Player.STATE_ENDED);
        idle(10);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        media = ready(player);

        // seek to the middle on the progress bar
        player.progressBar.setProgress(50);
        // Releasing the bar at progress 50 seeks to half of the 60000 ms clip, which is 30000 ms,
        // as the assert checks.
        player.onStopTrackingTouch(player.progressBar);
        assertEquals(30000, media.getCurrentPosition());

        // full screen (the first time a guide pauses it until tapped), lock, back
        player.fullscreenButton.performClick();
        // In full screen the player is moved out of the web view onto the window's decor view.
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        assertSame(activity.getWindow().getDecorView(), player.getParent());
        player.findViewById(R.id.auto_hide_view).performClick();
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        player.findViewById(R.id.lock_screen).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While locked, back is consumed without leaving full screen. After unlocking, the same
        // event returns the player to normal size inside the web view.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        player.findViewById(R.id.lock_screen).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);
        assertSame(webView, player.getParent().getParent());

        // download: the cache dialog's confirm hands the video to the downloader, and the
        // button's status dialog opens the manager, which lists it
        player.findViewById(R.id.video_download).performClick();
        // Counting playlist requests before confirming lets waitFor see when the downloader
        // fetches the playlist, apart from the player's earlier fetches.
        int fetched = server.requests("/files/clip.m3u8").size();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> server.requests("/files/clip.m3u8").size() > fetched);
        player.findViewById(R.id.video_download).performClick();
        // This time the latest dialog holds the progress entry. Clicking it starts
        // DownloadManagerActivity, which is then built from that very intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_dialog_show_progress_tv2).performClick();
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), manager.getComponent().getClassName());
        Activity managerScreen = Robolectric.buildActivity(DownloadManagerActivity.class, manager).setup().get();
        idle(10);
        List<String> texts = BrowserTestSupport.texts(managerScreen.getWindow().getDecorView());
        // The manager's texts must include the caching heading with a count of 1 and the player's
        // title for this video.
        assertTrue(texts.toString(), texts.contains("正缓存下载(1)") && texts.contains(player.jzDataSource.title));

        // closing the player keeps the position; the bottom button plays it again from there
        player.findViewById(R.id.exit_btn).performClick();
        // One simulated second lets delayed main-thread work from the exit run before history is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the player's "javascript:" call left the page as it was; the shadow took it for a page
        shadowOf(webView).pushEntryToHistory(page);
        // The DAO reads the database that VideoDbManager holds, keyed by page url. The replay url
        // is the playlist, and the time is the 30000 ms from the seek.
        VideoHistoryDao history = new VideoHistoryDao(VideoDbManager.getInstance().getDatabase(), app);
        assertEquals(video, history.getReplayUrl(page));
        assertEquals(30000, history.getPlayTime(page));
        // The replay container is visible for this page, and clicking it creates a new player in
        // the web view.
        View replay = activity.findViewById(R.id.upper_buttons_sub_container);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        idle(10);
        player = webView.getMyJzvdStd();
        media = ready(player);
        // The new player resumes at the saved 30000 ms rather than at zero.
        assertEquals(30000, media.getCurrentPosition());
    }

    /** The texture view's surface comes and ExoPlayer reports it can play, as on a phone. */
    private static JZMediaExo ready(MyJzvdStd player) throws Exception {
        // The cast assumes the ExoPlayer engine. The surface arrives first, then the ready state
        // with playWhenReady true. The looper is idled after each so the player's reactions run in
        // that order.
        JZMediaExo media = (JZMediaExo) player.mediaInterface;
        media.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle(10);
        media.onPlayerStateChanged(true, Player.STATE_READY);
        idle(10);
        return media;
    }

    /**
     * README's start: splash, privacy agreed, the browser opening url; on Wi-Fi, with storage,
     * in a known city.
     */
    private BrowserActivity startBrowser(String url) throws Exception {
        // The settings entry gives the app a location. Wi-Fi is registered both by type and as the
        // active network before the browser starts, so the start sees a connected Wi-Fi network.
        server.setData("appsettings.5", "{\"location\":\"city\"}");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        return BrowserTestSupport.start(server, url, true).get();
    }

    /** An MPEG-TS stream of null packets that never ends: a segment that loads and never fails. */
    private static ServerSocket endlessStream() {
        try {
            // Port 0 picks a free port, and binding to the loopback address keeps the stream local
            // to the test.
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // The 188-byte length and the 0x47 first byte are those of an MPEG-TS packet. The same
            // packet is sent over and over.
            byte[] packet = new byte[188];
            Arrays.fill(packet, (byte) 0xff);
            packet[0] = 0x47;
            packet[1] = 0x1f;
            packet[3] = 0x10;
            Thread accept = new Thread(() -> {
                // Once the socket is closed, accept() throws. The exception is dropped, and the
                // loop test then ends the thread.
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        // Each connection gets its own thread, so a response that never ends does
                        // not block later accepts.
                        Thread serve = new Thread(() -> {
                            try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
                                // Reads the request until four newline bytes come in a row, the
                                // blank line "\r\n\r\n" that ends the headers. Any other byte
                                // resets the count to 0, and end of input stops early.
                                for (int b, n = 0; n < 4 && (b = in.read()) != -1; ) n = b == '\n' || b == '\r' ? n + 1 : 0;
                                // The large Content-Length keeps the client expecting more body,
                                // and a packet every 500 ms keeps data flowing without ever
                                // completing it.
                                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000000\r\n\r\n".getBytes());
                                while (!socket.isClosed()) {
                                    out.write(packet);
                                    out.flush();
                                    Thread.sleep(500);
                                }
                            } catch (IOException | InterruptedException ignored) {
                            }
                        });
                        // Daemon threads do not keep the JVM alive after the tests end.
                        serve.setDaemon(true);
                        serve.start();
                    } catch (IOException ignored) {
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
            return socket;
        } catch (IOException e) {
            // Wrapped unchecked so the field initializer can call this method.
            throw new RuntimeException(e);
        }
    }
}
