/*
 * Rejects a click on a view that comes within an interval of that view's last accepted click,
 * keyed weakly so views can still be collected.
 */
package com.gardalix.base.utils

import android.view.View
import java.util.WeakHashMap

/**
 * 防止重复点击：同一个 View 在间隔内再次点击视为无效。
 */
object AntiShakeUtils {

    private const val DEFAULT_INTERVAL = 1000L
    private val lastClicks = WeakHashMap<View, Long>()

    fun isInvalidClick(v: View?): Boolean = isInvalidClick(v, DEFAULT_INTERVAL)

    /**
     * @return true 表示距离该 View 上次有效点击不足 intervalMillis，本次点击应忽略
     */
    fun isInvalidClick(v: View?, intervalMillis: Long): Boolean {
        if (v == null) return false
        val now = System.currentTimeMillis()
        val last = lastClicks[v]
        // Only accepted clicks update the time: with 1000 ms, clicks at 0, 600 and 1100 are
        // accepted, rejected and accepted; a negative gap is accepted.
        if (last != null && now - last in 0 until intervalMillis) return true
        lastClicks[v] = now
        return false
    }
}
