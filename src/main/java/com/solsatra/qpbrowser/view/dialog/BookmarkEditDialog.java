/*
 * Shows a bookmark editing dialog with a title, one text input, and cancel, save and close
 * controls that all report to one click listener from the caller. The layout is inflated and wired
 * in the constructor, so the views exist as soon as the object is built and setInputText can run
 * before show. The caller tells the controls apart by view id inside its listener and reads the
 * typed text through getInput. Dismissing hides the soft keyboard for the focused view first.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BrowserApplication;

import org.adblockplus.libadblockplus.R;

public class BookmarkEditDialog extends Dialog {

    /**
     *  2 修改
     */
    private int mode = 1;
    private Context context;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private EditText editText;
    private Button firstButton, secondButton;
    public EditText input;


    /**
     * A mode of 2 swaps in the alternate title text; any other value keeps the layout's own title.
     * context must be an Activity, because dismiss casts it.
     */
    public BookmarkEditDialog(Context context, View.OnClickListener onClickListener, int mode) {
        super(context, R.style.Money_DialogBaseTheme1);
        this.context = context;
        this.mode = mode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bookmark_edit);
        bindViews(onClickListener);
        // Back presses and outside touches do not close the dialog, so closing is left to the
        // caller's click listener.
        setCancelable(false);
    }

    private void bindViews(View.OnClickListener onClickListener) {
        rootLayout = findViewById(R.id.dialog_bookmark_root);
        titleText = findViewById(R.id.dialog_bookmark_edit_title);  //标题

        editText = findViewById(R.id.dialog_bookmark_input);

        firstButton = findViewById(R.id.dialog_bookmark_btn_cancel); //取消按钮
        secondButton = findViewById(R.id.dialog_bookmark_btn_save); //确认按钮

        firstButton.setOnClickListener(onClickListener);
        secondButton.setOnClickListener(onClickListener);

        findViewById(R.id.dialog_bookmark_img_close_dialog).setOnClickListener(onClickListener);

        if (BrowserApplication.isNightMode) {
            rootLayout.setBackgroundResource(R.drawable.dialog_bookmark_bg_night);
        } else {
            rootLayout.setBackgroundResource(R.drawable.dialog_bookmark_bg);
        }

        if(mode ==2){
            titleText.setText("修改文件夹");
        }

        // input and editText refer to the same view.
        input = editText;
    }

    public int getMode(){
        return mode;
    }

    public EditText getInput(){
        return input;
    }

    /**
     * Puts the cursor after the last character, e.g. "News" leaves the caret at index 4; a null
     * title throws at title.length().
     */
    public void setInputText(String title) {

        editText.setText(title);
        editText.setSelection(title.length());
    }

    @Override
    public void dismiss() {
        // The cast to Activity throws ClassCastException if the dialog was built with a
        // non-Activity context.
        DeviceUtils.hideKeyboardFromView((Activity) context, getCurrentFocus());

        super.dismiss();
    }

}
