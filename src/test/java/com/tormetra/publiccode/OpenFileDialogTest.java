/*
 * Robolectric tests for the dialog that DeviceUtils.showDialog opens, each checked through the
 * latest dialog Robolectric recorded. Type 1 opens a finished file: the reader for text, a view
 * intent by MIME type otherwise. Type 2 opens the archive screen, and types 3 and 4 show fixed
 * tips. A dialog closes ten seconds after it shows, on its own timer.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tormetra.publiccode.filemanger.ui.activity.ZipRarFileActivity;
import com.tormetra.publiccode.txtredbook.ui.HwTxtPlayActivity;
import com.tormetra.publiccode.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenFileDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** As the app shows it when a download finishes: name, then path. */
    private Dialog show(String name, String path, int type) {
        DeviceUtils.showDialog(activity, name, path, type);
        // Returns the most recent dialog, so no other dialog may be shown between the call and its
        // assertions.
        return ShadowDialog.getLatestDialog();
    }

    private File file(String name) throws Exception {
        // Writes a real file under the app's external files directory, so the dialog gets a path
        // that exists.
        File file = new File(activity.getExternalFilesDir(null), name);
        Files.write(file.toPath(), "第一章".getBytes("UTF-8"));
        return file;
    }

    @Test
    public void aTextFileOpensTheReader() throws Exception {
        File book = file("book.txt");
        Dialog dialog = show("book.txt", book.getPath(), 1);
        TextView open = dialog.findViewById(R.id.ask_open_book_ok);
        // The button label differs by file: a text file gets the reader label, other files the
        // generic open label.
        assertEquals("打开阅读", open.getText().toString());
        open.performClick();
        // Clicking starts the reader with the file path as an extra and also dismisses the dialog.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HwTxtPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(book.getPath(), started.getStringExtra(HwTxtPlayActivity.EXTRA_PATH));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherFilesOpenByTheirMimeType() throws Exception {
        File pdf = file("manual.pdf");
        Dialog dialog = show("manual.pdf", pdf.getPath(), 1);
        assertEquals("打开文件", ((TextView) dialog.findViewById(R.id.ask_open_book_ok)).getText().toString());
        dialog.findViewById(R.id.ask_open_book_ok).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/pdf", started.getType());
        // The file is passed as a content URI, with its MIME type taken from the .pdf extension.
        assertEquals("content", started.getData().getScheme());
    }

    @Test
    public void anArchiveOpensTheArchiveScreen() throws Exception {
        File zip = file("pack.zip");
        show("pack.zip", zip.getPath(), 2).findViewById(R.id.ask_open_book_ok).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZipRarFileActivity.class.getName(), started.getComponent().getClassName());
        // The archive screen receives the path and the name as separate extras.
        assertEquals(zip.getPath(), started.getStringExtra("zipRarFilePath"));
        assertEquals("pack.zip", started.getStringExtra("zipRarFileName"));
    }

    @Test
    public void eachDialogClosesTenSecondsAfterItShows() throws Exception {
        Dialog first = show("a.txt", file("a.txt").getPath(), 1);
        // Timeline: the first dialog shows at 0 s and the second at 6 s. At 11 s the first has
        // reached ten seconds and the second five; at 16 s the second reaches ten. Showing the
        // second dialog does not reset the first one's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog second = show("b.txt", file("b.txt").getPath(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(second.isShowing());
    }

    @Test
    public void types3And4ShowTheirTips() {
        // The tip types use no file, so an empty name and path are enough.
        Dialog noResource = show("", "", 3);
        assertEquals("暂无资源", ((TextView) noResource.findViewById(R.id.fixed_tip_no_resource)).getText().toString());
        // The confirm button closes the no-resource tip.
        noResource.findViewById(R.id.sure_no_resource).performClick();
        assertFalse(noResource.isShowing());

        Dialog location = show("", "", 4);
        assertTrue(location.isShowing());
        assertEquals("请打开定位服务", ((TextView) location.findViewById(R.id.loc_service_tv)).getText().toString());
    }
}
