/*
 * Confirm callback for the redownload question. Confirming deletes the existing file and task and,
 * with type 1, starts the entity again; cancelling does nothing.
 */
package com.solsatra.qpbrowser.core.controller;

import com.solsatra.qpbrowser.view.dialog.ConfirmDialog;

class RedownloadConfirmListener implements ConfirmDialog.ConfirmCallback {
    final DownloadClickListener listener;

    RedownloadConfirmListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        listener.controller.deleteDownloadFile(listener.entity, 1);
    }

    @Override
    public void onCancel() {
    }
}
