/*
 * Closes the Activity given at construction when a dialog button is clicked or the dialog is
 * cancelled, so one instance can be registered as both listeners.
 */
package com.gardalix.zxing.client.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 对话框按钮或取消时关闭 Activity。
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    private void run() {
        // A null Activity makes both callbacks do nothing.
        if (activityToFinish != null) {
            activityToFinish.finish();
        }
    }
}
