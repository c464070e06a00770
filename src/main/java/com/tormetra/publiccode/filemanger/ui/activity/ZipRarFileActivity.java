/*
 * The archive's extension picks junrar for .rar and java.util.zip for anything else. listEntries
 * and extractAll each repeat that choice and open the archive afresh, so nothing stays open
 * between listing and extraction. Both skip directory entries, because openTarget creates whatever
 * parent folders a file needs. A listing failure disables the extract button, and an extraction
 * failure stops at the first bad entry with a toast.
 */
package com.tormetra.publiccode.filemanger.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.tormetra.publiccode.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Lists the entries of a .zip or .rar file (extras zipRarFilePath, zipRarFileName) and extracts
 * them all into a folder next to the archive, named after it without its extension.
 */
public class ZipRarFileActivity extends Activity {

    /** One file of the archive. */
    static class Entry {
        final String name;
        /**
         * Negative when unknown (ZipEntry.getSize returns -1); the adapter then shows a blank
         * size.
         */
        final long size;
        /**
         * -1 when a rar header has no modification time or a zip entry's time is unset; the
         * adapter blanks any value not above 0.
         */
        final long time;

        Entry(String name, long size, long time) {
            this.name = name;
            this.size = size;
            this.time = time;
        }
    }

    private File archiveFile;
    private boolean isRar;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_rar_file);
        pathView = findViewById(R.id.rv_file_path);
        ListView listView = findViewById(R.id.rv_file_list);
        Button unrarButton = findViewById(R.id.btn_unrar);

        String path = getIntent().getStringExtra("zipRarFilePath");
        String name = getIntent().getStringExtra("zipRarFileName");
        // isFile rejects a missing extra, a missing file or a directory before any archive code
        // runs.
        if (path == null || !new File(path).isFile()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        archiveFile = new File(path);
        setTitle(name != null ? name : archiveFile.getName());
        // Only the name's ending decides the format; every other file goes down the zip path.
        isRar = archiveFile.getName().toLowerCase(Locale.ROOT).endsWith(".rar");
        pathView.setText(archiveFile.getAbsolutePath());

        List<Entry> entries;
        try {
            // On any exception, including a corrupt archive, the list stays empty and extraction
            // is disabled.
            entries = listEntries();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开此压缩包", Toast.LENGTH_SHORT).show();
            entries = new ArrayList<>();
            unrarButton.setEnabled(false);
        }
        listView.setAdapter(new ArrayAdapter<Entry>(this, 0, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled through convertView. The adapter was given resource 0 because
                // getView inflates each row itself.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_zip_rar_file, parent, false);
                Entry entry = getItem(position);
                ((TextView) row.findViewById(R.id.tv_file_name)).setText(entry.name);
                ((TextView) row.findViewById(R.id.tv_file_size)).setText(
                        entry.size < 0 ? "" : Formatter.formatFileSize(getContext(), entry.size));
                ((TextView) row.findViewById(R.id.tv_file_date)).setText(entry.time <= 0 ? ""
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(entry.time)));
                return row;
            }
        });

        unrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extractAll();
            }
        });
    }

    private List<Entry> listEntries() throws Exception {
        List<Entry> entries = new ArrayList<>();
        if (isRar) {
            try (Archive archive = new Archive(archiveFile)) {
                for (FileHeader header : archive.getFileHeaders()) {
                    if (!header.isDirectory()) {
                        Date date = header.getMTime();
                        entries.add(new Entry(rarName(header), header.getFullUnpackSize(),
                                date == null ? -1 : date.getTime()));
                    }
                }
            }
        } else {
            try (ZipFile zip = openZip(archiveFile)) {
                Enumeration<? extends ZipEntry> all = zip.entries();
                while (all.hasMoreElements()) {
                    ZipEntry entry = all.nextElement();
                    if (!entry.isDirectory()) {
                        entries.add(new Entry(entry.getName(), entry.getSize(), entry.getTime()));
                    }
                }
            }
        }
        return entries;
    }

    private void extractAll() {
        String base = archiveFile.getName();
        // dot > 0 keeps a name such as ".zip" whole, and a name without a dot is used as it is.
        // For example, photos.tar.zip gives the folder photos.tar.
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        // The folder is not created here; the first entry's parent mkdirs creates it.
        File dir = new File(archiveFile.getParentFile(), base);
        try {
            if (isRar) {
                try (Archive archive = new Archive(archiveFile)) {
                    for (FileHeader header : archive.getFileHeaders()) {
                        if (header.isDirectory()) {
                            continue;
                        }
                        // A null stream means the entry was refused, so it is skipped.
                        // try-with-resources accepts null and simply closes nothing.
                        try (OutputStream out = openTarget(dir, rarName(header))) {
                            if (out != null) {
                                archive.extractFile(header, out);
                            }
                        }
                    }
                }
            } else {
                try (ZipFile zip = openZip(archiveFile)) {
                    Enumeration<? extends ZipEntry> all = zip.entries();
                    while (all.hasMoreElements()) {
                        ZipEntry entry = all.nextElement();
                        if (entry.isDirectory()) {
                            continue;
                        }
                        try (OutputStream out = openTarget(dir, entry.getName())) {
                            if (out != null) {
                                copy(zip.getInputStream(entry), out);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Files already written before the failing entry stay on disk.
            Toast.makeText(this, "解压失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "解压完成", Toast.LENGTH_SHORT).show();
        pathView.setText("已解压到：" + dir.getAbsolutePath());
    }

    // the file to write an entry to, or null when its name leads outside dir (zip slip)
    private static OutputStream openTarget(File dir, String name) throws IOException {
        File target = new File(dir, name);
        // Canonical paths resolve ".." parts first. The trailing separator stops a sibling from
        // matching as a prefix. For example, with dir /a/b, the entry ../b2/x becomes /a/b2/x,
        // which doesn't start with /a/b/.
        if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            return null;
        }
        File parent = target.getParentFile();
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        return new FileOutputStream(target);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closing in finally releases the entry's stream even when a write throws; the caller
            // closes the output.
            in.close();
        }
    }

    // names made on Windows are often GBK without the UTF-8 flag: read those as GBK where we can
    private static ZipFile openZip(File file) throws IOException {
        try {
            return new ZipFile(file);
        } catch (ZipException e) {
            // The Charset constructor exists only from API 24, so earlier devices rethrow the
            // original exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return new ZipFile(file, Charset.forName("GBK"));
            }
            throw e;
        }
    }

    private static String rarName(FileHeader header) {
        // Backslash separators become slashes so that new File(dir, name) builds nested folders.
        return header.getFileName().replace('\\', '/');
    }
}
