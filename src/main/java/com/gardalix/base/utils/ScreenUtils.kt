package com.gardalix.base.utils

import android.content.Context
import android.content.res.Resources

/**
 * 屏幕尺寸。
 */
object ScreenUtils {

    /**
     * 屏幕宽度（像素）。
     */
    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels
}
