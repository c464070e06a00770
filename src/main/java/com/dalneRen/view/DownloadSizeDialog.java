package com.dalneRen.view;

import android.app.Activity;

/** Asks before downloading the update over mobile data, with its size. */
public class DownloadSizeDialog extends UpdateDialog {

    public DownloadSizeDialog(Activity activity) {
        super(activity);
        title.setText("当前为移动网络");
        confirm.setText("继续下载");
    }

    public void setSizeText(String size) {
        message.setText("下载更新将消耗 " + size + " 流量，是否继续？");
    }
}
