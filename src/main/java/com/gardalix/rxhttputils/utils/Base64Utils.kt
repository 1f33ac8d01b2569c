/*
 * Converts text to Base64 and back with Android's Base64 and default flags.
 */
package com.gardalix.rxhttputils.utils

import android.util.Base64

/**
 * Base64 编解码（UTF-8，Base64.DEFAULT，编码结果可能带换行）。
 */
object Base64Utils {

    fun encode(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

    /**
     * Null or empty input returns an empty array without calling the decoder; malformed input
     * still throws from Base64.decode.
     */
    fun decode(text: String?): ByteArray =
        if (text.isNullOrEmpty()) ByteArray(0) else Base64.decode(text, Base64.DEFAULT)
}
