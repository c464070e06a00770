package com.solsatra.qpbrowser.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.utils.BrowserUtils;

/**
 * Long-press menu of a link or image on the page. A link offers "open in a new window" and "open
 * in the background"; an image also "save image" and "mark as ad"; once updateText hands in the
 * text of a QR code found in the image, "recognise QR code" reports it. Each entry closes the menu.
 */
public class ImageActionPopup extends PopupWindow {

    public interface ActionCallback {
        void onOpenInNewTab();

        void onOpenInBackground();

        void onSaveImage();

        void onScanResult(String result);

        void onAdRecorded();
    }

    private final Activity activity;
    private final LinearLayout content;
    private final int maxItems;
    private ActionCallback callback;
    private TextView scanItem;
    private String scanText;

    /**
     * maxItems caps the number of entries (5 offers all of them); url is the link pressed, null for
     * an image without one. type is the kind of element pressed, which the caller acts on (an ad
     * report keeps it); the entries do not depend on it.
     */
    public ImageActionPopup(Activity activity, int maxItems, int width, int height, boolean isImage, int type, String url) {
        super(width, height);
        this.activity = activity;
        this.maxItems = maxItems;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BrowserApplication.isNightMode ? Color.parseColor("#333333") : Color.WHITE);
        background.setCornerRadius(BrowserUtils.dpToPx(4));
        content.setBackground(background);
        if (!TextUtils.isEmpty(url)) {
            addItem("新窗口打开", () -> callback.onOpenInNewTab());
            addItem("后台打开", () -> callback.onOpenInBackground());
        }
        if (isImage) {
            addItem("保存图片", () -> callback.onSaveImage());
            addItem("标记广告", () -> callback.onAdRecorded());
        }
        scanItem = addItem("识别图中二维码", () -> callback.onScanResult(scanText));
        if (scanItem != null) {
            scanItem.setVisibility(TextView.GONE);
        }
        setContentView(content);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new GradientDrawable());
    }

    private TextView addItem(String label, Runnable action) {
        if (content.getChildCount() >= maxItems) {
            return null;
        }
        TextView item = new TextView(activity);
        item.setText(label);
        item.setTextSize(15);
        item.setTextColor(BrowserApplication.isNightMode ? Color.LTGRAY : Color.DKGRAY);
        int padding = BrowserUtils.dpToPx(12);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                action.run();
            }
        });
        content.addView(item);
        return item;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /** The text of the QR code in the image; non-empty text offers the recognise entry. */
    public void updateText(String text) {
        scanText = text;
        if (scanItem != null) {
            scanItem.setVisibility(TextUtils.isEmpty(text) ? TextView.GONE : TextView.VISIBLE);
        }
    }
}
