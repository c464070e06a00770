/*
 * Handles the prompt's download-now button. It closes the prompt, then starts the download through
 * startDownloadTask, unless the file already exists in either download folder or
 * showDownloadPrompt found a same-named unfinished task. In those cases a ConfirmDialog asks
 * first, and RedownloadConfirmListener deletes the old copy and downloads again. Unless openMode
 * is 1, the current tab is told the prompt closed.
 */
package com.solsatra.qpbrowser.core.controller;

import android.view.View;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {
    final BrowserController2 controller;
    final DownloadEntity entity;
    final int openMode;

    DownloadClickListener(BrowserController2 controller, DownloadEntity entity, int openMode) {
        this.controller = controller;
        this.entity = entity;
        this.openMode = openMode;
    }

    @Override
    public void onClick(View view) {
        controller.downloadDialog.cancel();
        if (FileUtils.fileExists(AppConstants.sdcardPath + AppConstants.appFolderName + File.separator + AppConstants.packageNameKey + File.separator + entity.FileName)
                || FileUtils.fileExists(BrowserApplication.savedResult + AppConstants.downloadPath + entity.FileName)
                || (controller.fileExists && !controller.promptDismissed)) {
            controller.promptDismissed = false;
            ConfirmDialog dialog = new ConfirmDialog(
                    controller.activity,
                    new RedownloadConfirmListener(this),
                    R.style.Translu_Dialog_Style
            );
            dialog.setHeaderText(controller.activity.getString(R.string.redownload));
            dialog.setCancelText("取消");
            dialog.setConfirmText("确认");
            dialog.setCancelable(true);
            dialog.show();
            dialog.showResult();
        } else {
            controller.startDownloadTask(entity);
        }
        if (openMode != 1) {
            controller.getCurrentTab().onDownloadDialogClosed();
        }
    }
}
