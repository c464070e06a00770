package com.dalneRen.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalneRen.ResourceIds;

/**
 * The updater's dialogs share one layout (looked up by name): a title, a message, a progress bar
 * that only the progress dialog shows, a confirm and a cancel button.
 */
class UpdateDialog extends Dialog {

    final TextView title;
    final TextView message;
    final ProgressBar progress;
    final Button confirm;

    UpdateDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.getLayoutId(activity, "cy_plugin_update_dialog"));
        title = findViewById(ResourceIds.getViewId(activity, "update_title"));
        message = findViewById(ResourceIds.getViewId(activity, "update_message"));
        progress = findViewById(ResourceIds.getViewId(activity, "update_progress"));
        confirm = findViewById(ResourceIds.getViewId(activity, "update_confirm"));
        findViewById(ResourceIds.getViewId(activity, "update_cancel")).setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }
}
