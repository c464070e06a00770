package com.dalneRen.view;

import android.app.Activity;
import android.view.View;

import com.dalneRen.updateapp.Updateinfo;

/**
 * The forced update: it can't be dismissed; its button starts the download, then shows the
 * progress (state 0) and finally offers the install (state 1).
 */
public class UpdateProgressDialog extends UpdateDialog {

    public UpdateProgressDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        confirm.setText("立即更新");
    }

    public void setUpdateInfo(Updateinfo info) {
        title.setText("发现新版本 V" + info.getVersionname());
        message.setText(info.getDescripton());
    }

    public void showState(int state) {
        progress.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        confirm.setEnabled(state == 1);
        confirm.setText(state == 0 ? "下载中" : "立即安装");
    }

    public void updateProgress(int percent) {
        progress.setProgress(percent);
        confirm.setText("下载中 " + percent + "%");
    }
}
