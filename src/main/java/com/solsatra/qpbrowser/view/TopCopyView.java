package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.BrowserUtils;

/**
 * Row above the keyboard that offers the copied text: an address is offered as "访问" (visit),
 * anything else as "搜索" (search). A tap reports the action and the text as "访问:text" or
 * "搜索:text".
 */
public class TopCopyView extends LinearLayout {

    public interface OnButtonClickListener {
        void onButtonClick(String str);
    }

    private final TextView copiedText;
    private final TextView actionButton;
    private OnButtonClickListener listener;

    public TopCopyView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = BrowserUtils.dpToPx(12);
        setPadding(padding, 0, padding, 0);
        copiedText = new TextView(context);
        copiedText.setSingleLine(true);
        copiedText.setEllipsize(TextUtils.TruncateAt.END);
        addView(copiedText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionButton = new TextView(context);
        actionButton.setTextColor(Color.parseColor("#3385ff"));
        actionButton.setPadding(padding, 0, 0, 0);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        actionButton.setGravity(Gravity.CENTER);
        OnClickListener click = v -> {
            if (listener != null && hasContent()) {
                listener.onButtonClick(actionButton.getText() + ":" + copiedText.getText());
            }
        };
        setOnClickListener(click);
        actionButton.setOnClickListener(click);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /** Reads the clipboard again; true when it holds text, which is then shown. */
    public boolean hasContent() {
        String text = BrowserUtils.getClipboardText(getContext());
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return false;
        }
        text = text.trim();
        copiedText.setText(text);
        actionButton.setText(BrowserUtils.isValidUrl(text) ? "访问" : "搜索");
        return true;
    }

    public void release() {
        listener = null;
    }
}
