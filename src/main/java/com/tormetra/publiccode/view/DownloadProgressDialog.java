/*
 * Shows a cancelable dialog with a caching status line, a close icon and a confirm button. Its
 * layout is inflated in onCreate, which runs on the first show, so setStatus calls made before
 * that are ignored. Close dismisses the dialog; confirm only forwards to the OnConfirmListener and
 * leaves the dialog open. show and dismiss catch and print any exception, so a failed window
 * operation does not reach the caller.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormetra.publiccode.R;

public class DownloadProgressDialog extends Dialog {
    private TextView progressText;
    private Context context;

    public DownloadProgressDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        this.context = context;
    }

    private void initViews() {

        findViewById(R.id.download_dialog_show_progress_iv_close)
                .setOnClickListener(view -> {
                    onCloseClicked(view);
                });

        progressText = findViewById(R.id.download_dialog_show_progress_tv1);
        findViewById(R.id.download_dialog_show_progress_tv2)
                .setOnClickListener(view -> {
                    onConfirmClicked(view);
                });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Leaves dismissal to the listener; a tap with no listener set does nothing.
     */
    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onConfirm();
        }


    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 指定布局
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.download_dialog_show_progress);
        this.setCanceledOnTouchOutside(true);

        this.setCancelable(true);
        initViews();
    }

    public OnConfirmListener listener;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a status code to its text: 5 means complete, 6 failed and 7 paused, and every other
     * value, such as 0, maps to the in-progress text.
     */
    public void setStatus(int status) {
        // Null until onCreate has inflated the layout, so calls made before the first show are
        // dropped rather than queued.
        if (progressText == null) {
            return;
        }
        String content;
        switch (status) {
            case 5:
                content = "缓存完成，";
                break;
            case 6:
                content = "缓存失败，";
                break;
            case 7:
                content = "暂停缓存，";
                break;
            default:
                content = "正在缓存，";
                break;
        }
        if (!TextUtils.isEmpty(content)) {
            progressText.setText(content);
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
