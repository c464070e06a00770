/*
 * Tests the saved-photo screens on files written straight into AppConstants.appDirPath. The
 * PhotoActivity grid lists the files, and GIFs animate in a GifMovieView whose drawing is observed
 * through ShadowGifMovie. The viewer PhotoWallAcitvity rotates, shares and deletes. The second
 * test saves an image from the page's long-press menu via the stub server and checks that the grid
 * picks it up. setUp starts a fresh server and app state before each test. openPhotos and cell tie
 * grid positions to files by each item's ImageSys path, so no grid order is assumed.
 */
package com.solsatra.qpbrowser;

import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.view.GifMovieView;
import com.tormetra.publiccode.bean.ImageSys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifMovie.class)
public class PhotosTest {

    /** An 8x8 GIF of two frames, 100 ms each. */
    private static final byte[] GIF = Base64.getDecoder().decode(
            "R0lGODlhCAAIAPAAAP8AAP8AACH5BAAKAAAALAAAAAAIAAgAQAgPAAEIHEiwoMGDCBMqTBgQACH5BAAKAAAALAAAAAAIAAgAwAAA/wAA/wgPAAEIHEiwoMGDCBMqTBgQADs=");

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Both calls run before any activity of a test is built, so each test's screens see the
        // app state they prepare.
        BrowserTestSupport.newProcess(server.baseUrl(), true);
        BrowserTestSupport.setUpAsSplash(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] png(int width, int height) throws Exception {
        // A new TYPE_INT_RGB image starts all black; only the dimensions matter later, where 40x20
        // must read as 20x40 after rotation.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The photo screen as the menu's photo entry opens it, once its grid shows count images. */
    private static PhotoActivity openPhotos(int count) throws Exception {
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, new Intent()).setup().get();
        GridView grid = photos.findViewById(R.id.grid);
        // getCount is the adapter's item count and getChildCount the views actually laid out;
        // waiting on both makes sure cells exist before callers look them up.
        waitFor(() -> grid.getCount() == count && grid.getChildCount() == count);
        return photos;
    }

    private static View cell(GridView grid, File file) {
        // Because openPhotos waited until every item had a child view, child index i matches
        // adapter position i here.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ImageSys) grid.getItemAtPosition(i)).path.equals(file.getPath())) return grid.getChildAt(i);
        }
        // Failing with the file name makes a missing cell easy to spot.
        throw new AssertionError(file + " not shown");
    }

    /** Draws the view and tells which frame of its GIF was painted. */
    private static int drawnFrame(GifMovieView view) {
        // Draw needs a canvas of the view's size; the shadow then records which movie frame that
        // draw painted.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return ShadowGifMovie.drawnFrame(view.getMovie());
    }

    @Test
    public void savedImagesShowAnimateRotateShareAndDelete() throws Exception {
        File still = new File(AppConstants.appDirPath, "page.png");
        File gif = new File(AppConstants.appDirPath, "anim.gif");
        Files.write(still.toPath(), png(40, 20));
        Files.write(gif.toPath(), GIF);
        PhotoActivity photos = openPhotos(2);
        GridView grid = photos.findViewById(R.id.grid);
        // The expected height is 110 dp converted to pixels, compared within one pixel to allow
        // for rounding.
        assertEquals(110 * photos.getResources().getDisplayMetrics().density, cell(grid, still).getHeight(), 1);   // inflated with no parent

        // the GIF plays in the GIF view: 100 ms on, its other frame shows
        GifMovieView gifView = cell(grid, gif).findViewById(R.id.gifView);
        // The movie loads and the view lays out asynchronously; Bitmap.createBitmap throws on a
        // zero width, so both are waited on.
        waitFor(() -> gifView.getMovie() != null && gifView.getWidth() > 0);
        // GIF cells hide the plain ImageView and use the GIF view instead.
        assertEquals(View.GONE, cell(grid, gif).findViewById(R.id.imageView).getVisibility());
        int frame = drawnFrame(gifView);
        // Advances the main looper's clock by one frame delay. With two frames the other index is
        // 1 - frame, so 0 becomes 1 and 1 becomes 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1 - frame, drawnFrame(gifView));

        // a tap on the still image opens the viewer on it
        cell(grid, still).findViewById(R.id.imageView).performClick();
        // The grid opens the viewer for result with request code 5; its result is handed back
        // later through receiveResult.
        ShadowActivity.IntentForResult open = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(5, open.requestCode);
        // The viewer is built from the intent the grid started, so it gets the same extras.
        PhotoWallAcitvity viewer = Robolectric.buildActivity(PhotoWallAcitvity.class, open.intent).setup().get();
        // Pager pages are tagged with their file path, and the image loads asynchronously, so the
        // page and then its drawable are waited on.
        waitFor(() -> viewer.findViewById(R.id.view_pager_photo).findViewWithTag(still.getPath()) != null);
        ImageView page = viewer.findViewById(R.id.view_pager_photo).findViewWithTag(still.getPath());
        waitFor(() -> page.getDrawable() != null);
        // The counter is one-based: an index extra of 0 shows 1/2 and 1 shows 2/2, while the -1
        // default would give 0/2 and fail.
        assertEquals((open.intent.getIntExtra("index", -1) + 1) + "/2",
                ((TextView) viewer.findViewById(R.id.txt_image_numbers)).getText().toString());

        viewer.findViewById(R.id.rb_camera_rotate_img).performClick();
        Drawable rotated = page.getDrawable();
        // The 40x20 image now measures 20x40, which shows a 90-degree turn without looking at
        // pixels.
        assertEquals(20, rotated.getIntrinsicWidth());
        assertEquals(40, rotated.getIntrinsicHeight());

        // share: the system share carries the image through the app's file provider
        viewer.findViewById(R.id.imgbtn_camera_share).performClick();
        // The share dialog's rlMore row starts the system chooser, whose EXTRA_INTENT holds the
        // actual send intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlMore).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content scheme and the package-based fileprovider authority show the image goes out
        // as a content URI. The read-grant flag lets the receiving app open it.
        assertEquals(viewer.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // delete after the confirmation: the file goes and the grid is read again
        viewer.findViewById(R.id.imgbtn_camera_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only the confirm button deletes; idle then lets the deletion and finish run.
        confirm.findViewById(R.id.dialog_confirm_sure2).performClick();
        BrowserTestSupport.idle(5);
        assertFalse(still.exists());
        assertTrue(viewer.isFinishing());
        // Robolectric does not pass results between activities built on their own, so the viewer's
        // result code and data are handed to the grid by hand.
        shadowOf(photos).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The grid reloads on the result and is left with one file.
        waitFor(() -> grid.getCount() == 1);
    }

    @Test
    public void savingAPageImageFromTheLongPressMenuAddsItToThePhotos() throws Exception {
        // A 30x30 PNG that the saved copy must match byte for byte.
        byte[] cover = png(30, 30);
        server.putFile("cover.png", cover);
        BrowserActivity browser = BrowserTestSupport.startBrowser(new Intent());
        // a long press on an image of the page (an image without a link)
        WebView page = BrowserTestSupport.controller(browser).getCurrentTab().webView;
        // The long-press handler reads this hit-test result to choose its menu and to get the
        // image URL.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                server.baseUrl() + "/files/cover.png"));
        // A true return means the long press was consumed and the menu shown.
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        PopupWindow menu = shadowOf(browser.getApplication()).getLatestPopupWindow();
        // The menu's content view holds one TextView per item, so the save item is found by its
        // label and clicked.
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("保存图片".equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
        // The saved-picture toast marks the end of the save; waitFor polls until it is the latest
        // toast.
        waitFor(() -> browser.getString(R.string.picture_saved).equals(ShadowToast.getTextOfLatestToast()));

        GridView grid = openPhotos(1).findViewById(R.id.grid);
        String saved = ((ImageSys) grid.getItemAtPosition(0)).path;
        // The path is the failure message, so a wrong extension shows the saved name.
        assertTrue(saved, saved.endsWith(".png"));
        assertArrayEquals(cover, Files.readAllBytes(new File(saved).toPath()));
    }
}
