/*
 * Confirm callback for the wait-for-WIFI path. Confirming removes the old file and task, then
 * saves the entity to wait for WIFI, using connectivity as it was read when the button was
 * pressed. Cancelling does nothing.
 */
package com.solsatra.qpbrowser.core.controller;

import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;

class WifiDownloadConfirmListener implements ConfirmDialog.ConfirmCallback {
    final WifiDownloadClickListener listener;
    final Boolean wifi;

    WifiDownloadConfirmListener(WifiDownloadClickListener listener, Boolean wifi) {
        this.listener = listener;
        this.wifi = wifi;
    }

    @Override
    public void onConfirm() {
        BrowserUtils.showToastDelayed(
                listener.controller.activity,
                "下载任务已创建，将在接入WIFI后下载",
                4000L
        );
        // Type 2 only deletes; unlike type 1, deleteDownloadFile does not start a new download, so
        // the entity waits in the store.
        listener.controller.deleteDownloadFile(listener.entity, 2);
        if (wifi != null) {
            listener.entity.connectType = !wifi ? 1 : 0;
        }
        listener.controller.downloadDao.saveFileDownload(listener.entity);
        PreferenceStore.setShowDownloadNotice(listener.controller.activity, true);
        listener.controller.browserView.showSearch();
    }

    @Override
    public void onCancel() {
    }
}
