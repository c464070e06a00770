/*
 * Writes a GBK-encoded text file to the cache folder and opens it in HwTxtPlayActivity through
 * EXTRA_PATH. The test checks that the chapter title shows the file name, that the first page
 * holds the generated opening text with progress "1/2", and that the next button shows the
 * remaining text with "2/2".
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.tormetra.publiccode.txtredbook.ui.HwTxtPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class HwTxtPlayActivityTest {

    @Test
    public void readsAGbkFilePageByPage() throws Exception {
        StringBuilder first = new StringBuilder();
        // Repeats a six-character sentence until at least PAGE_CHARS characters are reached. The
        // test expects exactly this text on page 1 and the short second string on page 2.
        while (first.length() < HwTxtPlayActivity.PAGE_CHARS) {
            first.append("第一页内容。");
        }
        String second = "第二页：结尾";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "书.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are GBK rather than UTF-8, so the page text only matches if the activity
            // decodes the file as GBK.
            out.write((first + second).getBytes(Charset.forName("GBK")));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HwTxtPlayActivity.class)
                .putExtra(HwTxtPlayActivity.EXTRA_PATH, file.getPath());
        HwTxtPlayActivity activity = Robolectric.buildActivity(HwTxtPlayActivity.class, intent).setup().get();
        TextView page = activity.findViewById(R.id.activity_hwtxtplay_readerView);
        TextView progress = activity.findViewById(R.id.activity_hwtxtplay_progress_text);

        assertEquals("书.txt", ((TextView) activity.findViewById(R.id.activity_hwtxtplay_chaptername)).getText().toString());
        assertEquals(first.toString(), page.getText().toString());
        assertEquals("1/2", progress.getText().toString());

        // The next button moves forward by one page.
        activity.findViewById(R.id.txtreadr_menu_chapter_next).performClick();
        assertEquals(second, page.getText().toString());
        assertEquals("2/2", progress.getText().toString());
    }
}
