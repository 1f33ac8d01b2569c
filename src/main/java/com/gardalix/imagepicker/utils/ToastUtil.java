/*
 * Shows a short toast, doing nothing when the context is null or the message is null or empty.
 */
package com.gardalix.imagepicker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void toastShort(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        // The application context is used, so the toast does not depend on the caller's Activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
