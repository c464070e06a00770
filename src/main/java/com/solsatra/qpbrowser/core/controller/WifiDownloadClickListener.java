/*
 * Handles the prompt's wait-for-WIFI button, shown only on non-WIFI networks. It closes the prompt
 * and reads connectivity once. When the file already exists, or a same-named unfinished task was
 * found and promptDismissed is false, WifiDownloadConfirmListener gets that reading for after
 * confirmation. Otherwise the entity is saved to the download store without being started, with a
 * toast and the download notice, so networkReceiver can start it when WIFI connects. Unless
 * openMode is 1, the current tab is told the prompt closed.
 */
package com.solsatra.qpbrowser.core.controller;

import android.view.View;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;

class WifiDownloadClickListener implements View.OnClickListener {
    final BrowserController2 controller;
    final DownloadEntity entity;
    final int openMode;

    WifiDownloadClickListener(BrowserController2 controller, DownloadEntity entity, int openMode) {
        this.controller = controller;
        this.entity = entity;
        this.openMode = openMode;
    }

    @Override
    public void onClick(View view) {
        controller.downloadDialog.cancel();
        Boolean wifi = BrowserUtils.getNetworkConnectivity(controller.activity);
        if (FileUtils.fileExists(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator + entity.FileName)
                || FileUtils.fileExists(BrowserApplication.savedResult + AppConstants.downloadPath + entity.FileName)
                || (controller.fileExists && !controller.promptDismissed)) {
            controller.promptDismissed = false;
            ConfirmDialog dialog = new ConfirmDialog(
                    controller.activity,
                    new WifiDownloadConfirmListener(this, wifi),
                    R.style.Translu_Dialog_Style
            );
            dialog.setHeaderText(controller.activity.getString(R.string.redownload));
            dialog.setCancelText("取消");
            dialog.setConfirmText("确认");
            dialog.setCancelable(true);
            dialog.show();
            dialog.showResult();
        } else {
            BrowserUtils.showToastDelayed(
                    controller.activity,
                    "下载任务已创建，将在接入WIFI后下载",
                    4000L
            );
            // connectType is 1 when not on WIFI and 0 on WIFI; an unknown (null) reading leaves
            // the entity's value as it was.
            if (wifi != null) {
                entity.connectType = !wifi ? 1 : 0;
            }
            controller.downloadDao.saveFileDownload(entity);
            PreferenceStore.setShowDownloadNotice(controller.activity, true);
            controller.browserView.showSearch();
        }
        if (openMode != 1) {
            controller.getCurrentTab().onDownloadDialogClosed();
        }
    }
}
