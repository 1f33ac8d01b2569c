/*
 * Writes debug-level messages to the log under one fixed tag.
 */
package com.gardalix.base.utils

import android.util.Log

/**
 * 日志输出。
 */
object LogUtils {

    private const val TAG = "LogUtils"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
