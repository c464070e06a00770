/*
 * Shows a full-screen, non-cancelable guide overlay that hosts a MyGuideShadowView. Construction
 * inflates the layout, wires the guide's click handler and sizes the window. show() then posts a
 * delayed message, and its handler passes the context to the guide view and sets its guide type. A
 * click on the guide records a value through FictionConfig, notifies the caller's
 * OnGuideClickListener and dismisses the dialog; because the dialog cannot be cancelled, that
 * click is the way it closes.
 */
package com.tormetra.publiccode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.view.MyGuideShadowView;

public class AddBookGuideDialog extends BaseDialog {
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bookGuideView.setmContext(context);
            bookGuideView.setGuideType(4);
        }
    };
    private Context context;
    private MyGuideShadowView bookGuideView;
    private OnGuideClickListener clickListener;

    public AddBookGuideDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fiction_addbookguide2_layout);
        initViews();
        setupWindow();
    }

    private void initViews() {
        this.setCancelable(false);
        bookGuideView = findViewById(R.id.myGuideShadowView_home1);
        bookGuideView.setMyOnClickListener(new MyGuideShadowView.GuideClickListener() {
            @Override
            public void onClick() {
                FictionConfig.setEndGui(context, -1);
                // setClickListener must be called before the user taps the guide, because the
                // listener is invoked directly here.
                clickListener.onClick();
                dismiss();
            }
        });
    }


    private void setupWindow() {
        Window window = getWindow();
        // Leaves the content behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setClickListener(OnGuideClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void show() {
        super.show();
        // Delays guide setup by 500 ms after the window shows; the first 500 is only the message
        // code, which handleMessage does not read.
        handler.sendEmptyMessageDelayed(500, 500);
    }

    public interface OnGuideClickListener {
        void onClick();
    }
}
