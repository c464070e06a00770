/*
 * Builds a zip with two entries in the cache directory and opens ZipRarFileActivity on it through
 * its path and name extras. The test expects one list row per entry. After the unpack button is
 * tapped, it expects each entry to be written byte for byte under a folder named after the archive
 * without its extension.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.tormetra.publiccode.filemanger.ui.activity.ZipRarFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipRarFileActivityTest {

    @Test
    public void listsAndExtractsAZip() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "pack.zip");
        byte[] a = "hello".getBytes("UTF-8");
        byte[] b = {1, 2, 3, 4};
        // Closing the stream at the end of the try writes the zip's directory, and the activity
        // opens the file only after that.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(a);
            out.putNextEntry(new ZipEntry("sub/b.bin"));
            out.write(b);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZipRarFileActivity.class)
                .putExtra("zipRarFilePath", zip.getPath())
                .putExtra("zipRarFileName", zip.getName());
        ZipRarFileActivity activity = Robolectric.buildActivity(ZipRarFileActivity.class, intent).setup().get();
        assertEquals(2, ((ListView) activity.findViewById(R.id.rv_file_list)).getAdapter().getCount());

        // The files are read right after the click, so the test expects the extraction to finish
        // within it.
        activity.findViewById(R.id.btn_unrar).performClick();
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "pack/a.txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "pack/sub/b.bin").toPath()));
    }
}
