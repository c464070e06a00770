package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.media.cache.VideoDownloadManager;
import com.media.cache.listener.VideoDownloadListener;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.utils.LocalProxyUtils;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As the download screen does: each state change of a video task goes into the store. */
    @Test
    public void aVideoDownloadCompletesIntoItsFolderAndIsListed() throws Exception {
        StubServer server = StubServer.start();
        byte[] bytes = new byte[120000];
        new java.util.Random(7).nextBytes(bytes);
        server.putFile("clip.mp4", bytes);
        File root = new File(context.getExternalFilesDir(null), "m3u8Downloader");
        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        manager.initConfig(new VideoDownloadManager.Build(context).setCacheRoot(root).setConcurrentCount(3).buildConfig());
        DownloadStore store = new DownloadStore(DatabaseManager.getInstance(context).getDatabase(), context);
        AtomicReference<VideoTaskItem> done = new AtomicReference<>();
        VideoDownloadListener listener = (VideoDownloadListener) java.lang.reflect.Proxy.newProxyInstance(
                VideoDownloadListener.class.getClassLoader(), new Class<?>[]{VideoDownloadListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {   // equals, hashCode, toString
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
                    }
                    VideoTaskItem item = (VideoTaskItem) args[0];
                    store.updateVideoProgress(item);
                    if (method.getName().equals("onDownloadSuccess")) done.set(item);
                    return null;
                });
        manager.addDownloadListener(listener);
        try {
            String url = server.baseUrl() + "/files/clip.mp4";
            VideoTaskItem item = new VideoTaskItem(url, 1);
            item.setFileName("clip.mp4");
            store.saveVideoTask(item);
            manager.startDownload(item);
            CoreTestSupport.waitFor(() -> done.get() != null);

            File saved = new File(new File(root, LocalProxyUtils.computeMD5(url)), "1");
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            assertEquals(url, store.getCompletedVideos().get(0).getUrl());
        } finally {
            manager.removeDownloadListener(listener);
            server.stop();
        }
    }
}
