/*
 * Sets the window's status bar colour. A transparent colour also lays content out under the bar,
 * while any other colour leaves the existing flags untouched.
 */
package top.garsanex.www.utils

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * 状态栏颜色：透明时内容延伸到状态栏下
 */
object StatusNavUtils {

    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        window.statusBarColor = color
        if (color == Color.TRANSPARENT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
