/*
 * A single shared loading dialog held in an enum singleton. show always dismisses the previous
 * dialog first, so at most one is kept. dismiss clears the reference even when the dialog was not
 * showing.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the pay screens: a spinner with a message, shown over the given
 * screen until it is dismissed.
 */
public enum LoadingDialogManager {
    INSTANCE;

    private ProgressDialog dialog;

    public void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The back key cannot close it. Only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the reference makes isShowing return false until the next show.
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
