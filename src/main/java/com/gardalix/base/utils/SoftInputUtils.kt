/*
 * Hides the soft keyboard through the window token of a view.
 */
package com.gardalix.base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘。
 */
object SoftInputUtils {

    /**
     * 关闭当前获得焦点的控件弹出的软键盘。
     */
    fun closeKeybord(activity: Activity) {
        // Without a focused view the decor view is used, since any view in the window gives the
        // same token; with no window there is nothing to hide.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        closeKeybord(view)
    }

    fun closeKeybord(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
