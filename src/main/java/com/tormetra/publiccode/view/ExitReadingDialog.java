/*
 * Presents a full-screen two-button confirmation with day and night styling. Construction inflates
 * the layout, binds the views and applies the theme from the nightMode flag. Texts given through
 * setTitle, setCancelText or updateContent are only stored; they reach the views the next time
 * show() runs. Theme changes through updateContent take effect at once by repainting backgrounds
 * and colors. Both buttons only forward to the ExitDialogListener, which decides whether to
 * dismiss.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;

public class ExitReadingDialog extends BaseDialog {

    private Context context;
    private String confirmText;
    private String title;
    private String cancelText;
    private boolean nightMode = false;
    private TextView cancelButton;
    private TextView confirmButton;
    private View horizontalDivider;
    private View verticalDivider;
    private ExitDialogListener listener;
    private TextView promptView;
    RelativeLayout contentLayout;

    /**
     * themeId is the night-mode flag: true selects the night backgrounds and colors when
     * applyTheme runs inside initViews.
     */
    public ExitReadingDialog(Context context, boolean themeId) {
        super(context, R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        nightMode = themeId;
        setContentView(R.layout.fiction_exit_eadingmode);
        this.context = context;
        initViews();
        setupWindow();
    }

    /**
     * Keeps nightMode at its false default, so this dialog starts with day styling.
     */
    public ExitReadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fiction_exit_eadingmode);
        this.context = context;
        nightMode = nightMode;
        initViews();
        setupWindow();
    }

    public interface ExitDialogListener {
        void onConfirm();

        void onCancel();
    }


    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initViews() {
        cancelButton = findViewById(R.id.tv_fiction_dialog_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setListener must be called before the first tap, as both handlers call the
                // listener directly and neither dismisses the dialog.
                listener.onCancel();
            }
        });
        confirmButton = findViewById(R.id.tv_fiction_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        promptView = findViewById(R.id.tv_fiction_exit_prompt);
        contentLayout = findViewById(R.id.rl_fiction);
        horizontalDivider = findViewById(R.id.view_hor);
        verticalDivider = findViewById(R.id.view_ver);
        applyTheme();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(); null or empty values keep the text from the layout or from an
        // earlier show().
        if (!TextUtils.isEmpty(title)) {
            promptView.setText(title);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * Repaints every bound themed view from nightMode, so it can run only after initViews has
     * bound those views.
     */
    public void applyTheme() {
        contentLayout.setBackgroundResource(nightMode ? R.drawable.fiction_exit_bg_night : R.drawable.fiction_exit_bg);
        int lineRes = nightMode ? R.color.fiction_view_bg_night : R.color.fiction_exit_n;

        horizontalDivider.setBackgroundResource(lineRes);
        verticalDivider.setBackgroundResource(lineRes);
        cancelButton.setBackgroundResource(nightMode ? R.drawable.exit_left_btn_bg_night : R.drawable.exit_left_btn_bg);
        confirmButton.setBackgroundResource(nightMode ? R.drawable.exit_right_btn_bg_night : R.drawable.exit_right_btn_bg);

        promptView.setTextColor(context.getResources()
                .getColor(nightMode ? R.color.white : R.color.tv_setting_day));
        cancelButton.setTextColor(context.getResources()
                .getColor(nightMode ? R.color.fiction_exit_n_night : R.color.fiction_exit_n));
        confirmButton.setTextColor(context.getResources()
                .getColor(nightMode ? R.color.fiction_exit_y_night : R.color.fiction_exit_y));
    }


    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument resolves
     * here, so the text is stored for show() and no window title is set.
     */
    public void setTitle(String title) {
        this.title = title;
    }


    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }


    /**
     * Stores description as the confirm button text, which appears at the next show(), while the
     * theme switches at once. For example, updateContent(text, true) on a showing dialog makes it
     * night-styled but keeps the old button text until it is shown again.
     */
    public void updateContent(String description, boolean night) {
        confirmText = description;
        nightMode = night;
        applyTheme();
    }


}
