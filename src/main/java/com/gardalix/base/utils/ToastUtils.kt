/*
 * Shows short or long toasts from text or a string resource, built on the application context when
 * there is one.
 */
package com.gardalix.base.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toast 提示；context 为空或内容为空时不提示。
 */
object ToastUtils {

    fun showShort(context: Context?, msg: CharSequence?) = show(context, msg, Toast.LENGTH_SHORT)

    fun showShort(context: Context?, @StringRes resId: Int) {
        context ?: return
        // The context is checked before the resource is read; an empty string resource shows
        // nothing.
        show(context, context.getText(resId), Toast.LENGTH_SHORT)
    }

    fun showLong(context: Context?, msg: CharSequence?) = show(context, msg, Toast.LENGTH_LONG)

    /**
     * @param duration Toast.LENGTH_SHORT (0) 或 Toast.LENGTH_LONG (1)
     */
    fun show(context: Context?, msg: CharSequence?, duration: Int) {
        if (context == null || msg.isNullOrEmpty()) return
        Toast.makeText(context.applicationContext ?: context, msg, duration).show()
    }
}
