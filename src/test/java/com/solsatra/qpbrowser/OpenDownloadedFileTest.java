/*
 * Robolectric check that a row in the download detail list opens its file by extension. Six files
 * with the same UTF-8 text are written where downloads are kept, and their entities are passed in
 * as one category. open() lays the list out, taps the row whose name matches and returns the
 * intent started. Text, archive, video and HTML files go to in-app screens with path extras. PDF
 * and EPUB go out as ACTION_VIEW intents with their MIME type and a FileProvider content URI.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tc.lib.entity.DownloadEntity;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.filemanger.ui.activity.ZipRarFileActivity;
import com.tormetra.publiccode.txtredbook.ui.HwTxtPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OpenDownloadedFileTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDownloadedFileOpensByItsType() throws Exception {
        BrowserTestSupport.newProcess(null, false);
        ArrayList<Object> files = new ArrayList<>();
        for (String name : new String[]{"book.txt", "pack.zip", "clip.mp4", "page.html", "manual.pdf", "story.epub"}) {
            // Every file holds the same UTF-8 text; the assertions depend only on the names and
            // where the files are.
            Files.write(BrowserTestSupport.downloaded(name).toPath(), "第一章".getBytes("UTF-8"));
            DownloadEntity entity = new DownloadEntity("http://files.example/" + name);
            entity.FileName = name;
            files.add(entity);
        }
        // a category of the download manager, as its list opens it
        Activity screen = Robolectric.buildActivity(DownloadDetailActivity.class, new Intent(app, DownloadDetailActivity.class)
                .putExtra("arrayList", files).putExtra("categryName", "文档")).setup().get();

        Intent txt = open(screen, "book.txt");
        assertEquals(HwTxtPlayActivity.class.getName(), txt.getComponent().getClassName());
        // The text reader gets the file's path through its EXTRA_PATH extra.
        assertEquals(BrowserTestSupport.downloaded("book.txt").getPath(), txt.getStringExtra(HwTxtPlayActivity.EXTRA_PATH));

        Intent zip = open(screen, "pack.zip");
        assertEquals(ZipRarFileActivity.class.getName(), zip.getComponent().getClassName());
        // The archive screen gets the path through the "zipRarFilePath" extra.
        assertEquals(BrowserTestSupport.downloaded("pack.zip").getPath(), zip.getStringExtra("zipRarFilePath"));

        Intent video = open(screen, "clip.mp4");
        assertEquals(VideoFullScreenPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(BrowserTestSupport.downloaded("clip.mp4").getPath(), video.getStringExtra("AbsolutePath"));
        // The video title is the full file name, extension included.
        assertEquals("clip.mp4", video.getStringExtra("videoTitle"));

        Intent html = open(screen, "page.html");
        assertEquals(BrowserActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("file://" + BrowserTestSupport.downloaded("page.html").getPath(), html.getStringExtra("url"));

        // the rest go to the apps that take their MIME type, through the FileProvider
        Intent pdf = open(screen, "manual.pdf");
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The data URI's authority is the package name plus ".fileprovider", so outside apps get a
        // content URI rather than a raw path.
        assertEquals(app.getPackageName() + ".fileprovider", pdf.getData().getAuthority());
        Intent epub = open(screen, "story.epub");
        assertEquals("application/epub+zip", epub.getType());
        assertEquals(app.getPackageName() + ".fileprovider", epub.getData().getAuthority());
    }

    /** Taps the row of the named file and returns what it started. */
    private static Intent open(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.activity_download_detail_recyclerView);
        // A 5000-pixel height lets all six rows be laid out as children, so any of them can be
        // matched.
        CoreTestSupport.layout(list, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by their name view; if none matches, nothing is clicked and the
            // started-activity lookup finds nothing.
            if (name.equals(((TextView) row.findViewById(R.id.download_detail_item_layout_tv_name)).getText().toString())) {
                row.findViewById(R.id.download_detail_item_layout_rl).performClick();
            }
        }
        // Each call takes the next started intent, so the calls above must each start exactly one
        // activity for the following ones to line up.
        return shadowOf(screen).getNextStartedActivity();
    }
}
