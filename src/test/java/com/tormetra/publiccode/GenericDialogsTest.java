/*
 * Exercises three dialogs on a plain Robolectric Activity and records every callback into the
 * shared heard list, so each test ends by comparing the exact order of events. prompt builds a
 * PromptDialog of a given type with a click listener, a choice listener and an input callback all
 * attached, plus a default text. One helper therefore covers whichever listener a type reports
 * through. DownloadProgressDialog and ExitReadingDialog are constructed and driven directly.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.publiccode.util.PromptDialog;
import com.tormetra.publiccode.view.DownloadProgressDialog;
import com.tormetra.publiccode.view.ExitReadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenericDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit creates a new test object for each test method, so every test starts with an empty
     * list and a fresh Activity.
     */
    private final List<String> heard = new ArrayList<>();

    private PromptDialog prompt(int type, boolean night) {
        PromptDialog.Builder builder = new PromptDialog.Builder(activity);
        builder.setType(type);
        builder.setNight(night);
        // Records the clicked view's resource entry name, such as "tv_bottom_image_no", so the
        // expected list does not depend on generated id numbers.
        builder.setClickListener(v -> heard.add(activity.getResources().getResourceEntryName(v.getId())));
        builder.setChoiceListener(choice -> heard.add("choice " + choice));
        // Records the button index and the name, joined by ':'. In the expected list the confirm
        // button gives 1 and cancel gives 0.
        builder.setInputCallback((button, name) -> heard.add(button + ":" + name));
        builder.setDefaultText("report.pdf");
        PromptDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    @Test
    public void promptTypesReportTheUsersChoice() {
        // 1: the no-image menu prompt; night mode gives the dark sheet
        PromptDialog noImage = prompt(1, true);
        // Night mode is expected to paint the sheet's background with colorBlack.
        assertEquals(activity.getColor(R.color.colorBlack),
                ((ColorDrawable) noImage.findViewById(R.id.linear_no_image_home).getBackground()).getColor());
        // The type-1 prompt reports raw clicks through the click listener, which logs the entry
        // names of both buttons.
        noImage.findViewById(R.id.tv_bottom_image_no).performClick();
        noImage.findViewById(R.id.tv_no_image_canle).performClick();

        // 2: the reader's add-bookmark prompt
        PromptDialog bookmark = prompt(2, false);
        // The type-2 prompt reports through the choice listener instead: ok gives "choice 1" and
        // no gives "choice 0".
        bookmark.findViewById(R.id.tv_fiction_dialog_ok).performClick();
        bookmark.findViewById(R.id.tv_fiction_dialog_no).performClick();

        // 3: rename; the name is preselected without its extension and comes back trimmed
        PromptDialog rename = prompt(3, false);
        EditText name = rename.findViewById(R.id.edit_download_filename);
        assertEquals("report.pdf", name.getText().toString());
        // "report.pdf" has the six-character base name "report", so the selection 0..6 covers it
        // and leaves ".pdf" out.
        assertEquals(0, name.getSelectionStart());
        assertEquals(6, name.getSelectionEnd());
        // Leading and trailing spaces are expected to be trimmed while the inner space is kept,
        // giving "1:notes 2024.pdf".
        name.setText("  notes 2024.pdf ");
        rename.findViewById(R.id.btn_download_filename_exit).performClick();
        // a blank name comes back empty, which the download screens take as no rename
        name.setText("   ");
        rename.findViewById(R.id.btn_download_filename_exit).performClick();
        // Cancel reports index 0 with an empty name, giving "0:".
        rename.findViewById(R.id.btn_download_filename_cancal).performClick();

        // Shows the order of events across all three prompts: two raw clicks, two choices, then
        // the three rename results.
        assertEquals(List.of("tv_bottom_image_no", "tv_no_image_canle", "choice 1", "choice 0",
                "1:notes 2024.pdf", "1:", "0:"), heard);
    }

    @Test
    public void downloadProgressShowsItsStatusAndOpensTheManager() {
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.show();
        TextView status = dialog.findViewById(R.id.download_dialog_show_progress_tv1);
        assertEquals("正在缓存，", status.getText().toString());
        // Status 7 switches to the paused text and status 5 to the finished text. Before any
        // setStatus call, the dialog shows the in-progress text.
        dialog.setStatus(7);
        assertEquals("暂停缓存，", status.getText().toString());
        dialog.setStatus(5);
        assertEquals("缓存完成，", status.getText().toString());
        dialog.setListener(() -> heard.add("manager"));
        // The tv2 link calls the listener but leaves the dialog open, as the isShowing check
        // confirms. Only the close icon dismisses it.
        dialog.findViewById(R.id.download_dialog_show_progress_tv2).performClick();
        assertEquals(List.of("manager"), heard);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.download_dialog_show_progress_iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitReadingButtonsReachTheListener() {
        // As the reader asks before leaving reading mode, at night
        ExitReadingDialog dialog = new ExitReadingDialog(activity, true);
        dialog.setTitle("是否添加书签？");
        dialog.updateContent("添加并退出", true);
        dialog.setCancelText("直接退出");
        dialog.setListener(new ExitReadingDialog.ExitDialogListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        dialog.show();
        TextView prompt = dialog.findViewById(R.id.tv_fiction_exit_prompt);
        TextView ok = dialog.findViewById(R.id.tv_fiction_dialog_ok);
        View no = dialog.findViewById(R.id.tv_fiction_dialog_no);
        assertEquals("是否添加书签？", prompt.getText().toString());
        assertEquals("添加并退出", ok.getText().toString());
        assertEquals("直接退出", ((TextView) no).getText().toString());
        assertEquals(activity.getColor(R.color.white), prompt.getCurrentTextColor());
        // Each button reaches its own listener method, so clicking ok and then no records confirm
        // followed by cancel.
        ok.performClick();
        no.performClick();
        assertEquals(List.of("confirm", "cancel"), heard);
    }
}
