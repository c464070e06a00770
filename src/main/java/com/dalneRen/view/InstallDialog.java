/*
 * Reuses the shared update dialog with an install button. setUpdateInfo fills the title with the
 * version and the message with the description, and the caller attaches the install action through
 * setOnConfirmListener.
 */
package com.dalneRen.view;

import android.app.Activity;

import com.dalneRen.updateapp.Updateinfo;

/** "The new version is downloaded: install it?" */
public class InstallDialog extends UpdateDialog {

    public InstallDialog(Activity activity) {
        super(activity);
        confirm.setText("立即安装");
    }

    public void setUpdateInfo(Updateinfo info) {
        title.setText("新版本 V" + info.getVersionname() + " 已下载");
        message.setText(info.getDescripton());
    }
}
