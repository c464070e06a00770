package com.garralia.sdk.download.confirm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.view.widget.SdkWebView;
import com.evvitor.R;

/**
 * Dialog showing app details in a web view, with close and download buttons. Back, close and
 * download each report their own callback; any other dismissal reports onDismissed.
 */
public final class DownloadConfirmDialog extends Dialog {

    private final String logTag = "GDTAPKDADLG";

    private boolean backClicked;

    private boolean closeClicked;

    private boolean downloadClicked;

    private TextView loadingView;

    private View downloadButton;

    SdkWebView webView;

    private int orientation;

    public DownloadConfirmDialog(Context context, final DialogListener listener) {
        super(context, R.style.sttsdk_fullscreendiog);
        // Orientation is read once here. A later rotation does not change the sizing in onStart.
        orientation = context.getResources().getConfiguration().orientation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap sets no flag, so it ends in onDismissed.
        setCanceledOnTouchOutside(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.sttsdk_dl_dialog, null);
        setContentView(dialogView);

        FrameLayout layout = (FrameLayout) findViewById(R.id.stt_sdkwebview_layout);
        // The web view is made in code; its id lets the lookup below find it. Width fills the
        // layout and height wraps the content.
        SdkWebView webView0 = new SdkWebView(context);
        webView0.setId(R.id.stt_sdk_apk_webview);
        layout.addView(webView0, new FrameLayout.LayoutParams(-1, -2));


        View closeView = dialogView.findViewById(R.id.stt_sdk_close_view);
        downloadButton = dialogView.findViewById(R.id.stt_sdkbtn_down);
        webView = (SdkWebView) dialogView.findViewById(R.id.stt_sdk_apk_webview);
        loadingView = (TextView) dialogView.findViewById(R.id.stt_sdkwebview_loading);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeClicked = true;
                listener.onClose();
                dismiss();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                downloadClicked = true;
                listener.onDownload();
                dismiss();
            }
        });
        webView.pageListener = new SdkWebView.PageListener() {
            @Override
            public final void onLoaded() {
                loadingView.setVisibility(View.GONE);
            }
        };

        setOnKeyListener(new OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Repeat count 0 makes a held back key act only once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    backClicked = true;
                    listener.onBack();
                    dismiss();
                }
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                String message = "dms p1 = " + backClicked + " , p2 = " + closeClicked + " , p3 = " + downloadClicked;
                // dismissed without any button or back key
                if (!backClicked && !closeClicked && !downloadClicked) {
                    listener.onDismissed();
                }
                // The web view is torn down on every dismissal. Errors here are only printed.
                try {
                    webView.removeAllViews();
                    webView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final void onStart() {
        int screenHeight = SdkManager.screenHeight;
        int screenWidth = SdkManager.screenWidth;

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Portrait: full width and 60% of the screen height at the bottom, so 2000px tall gives
        // 1200px. Landscape: half the width and full height on the right. Other values keep the
        // style's defaults.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = -1;
            params.height = (int) (screenHeight * 0.6);
            params.gravity = Gravity.BOTTOM;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (screenWidth * 0.5);
            params.height = -1;
            params.gravity = Gravity.RIGHT;
        }
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    public interface DialogListener {
        void onBack();

        void onClose();

        void onDismissed();

        void onDownload();
    }

}
