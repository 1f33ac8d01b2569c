/*
 * Starts activities from a given activity, optionally adding one string extra or a Bundle, then
 * applies a transition chosen by number; the jump variants also finish the caller. Every entry
 * point does nothing when the activity is null.
 */
package com.gardalix.base.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * 页面跳转。jumpTo* 只打开目标页；jump* 打开目标页并关闭当前页。
 * 最后的 anim 参数是转场动画类型（1 = 滑动转场）。
 */
object ActivityHelper {

    fun jumpToActivity(activity: Activity?, cls: Class<*>, anim: Int) {
        start(activity ?: return, Intent(activity, cls), anim)
    }

    fun jumpToActivityForParams(activity: Activity?, cls: Class<*>, key: String, value: String?, anim: Int) {
        start(activity ?: return, Intent(activity, cls).putExtra(key, value), anim)
    }

    fun jumpToActivityWithBundle(activity: Activity?, cls: Class<*>, bundle: Bundle, anim: Int) {
        start(activity ?: return, Intent(activity, cls).putExtras(bundle), anim)
    }

    fun jumpActivity(activity: Activity?, cls: Class<*>, anim: Int) {
        jumpToActivity(activity, cls, anim)
        // Called after the new activity is started, so the caller is finished only once the start
        // request has been made.
        activity?.finish()
    }

    fun jumpActivityForParams(activity: Activity?, cls: Class<*>, key: String, value: String?, anim: Int) {
        jumpToActivityForParams(activity, cls, key, value, anim)
        activity?.finish()
    }

    fun jumpActivityResult(activity: Activity?, cls: Class<*>, requestCode: Int, anim: Int) {
        activity ?: return
        activity.startActivityForResult(Intent(activity, cls), requestCode)
        // The caller is not finished here, unlike the jump variants.
        anim(activity, anim)
    }

    /**
     * 转场动画：1 = 滑动（系统的 slide_in_left / slide_out_right）；其他值使用默认转场。
     */
    fun anim(activity: Activity?, type: Int) {
        if (type == 1) {
            // Must run right after startActivity or finish to affect that transition.
            activity?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }

    private fun start(activity: Activity, intent: Intent, anim: Int) {
        activity.startActivity(intent)
        anim(activity, anim)
    }
}
