/*
 * Formats and parses dates with a new SimpleDateFormat in the default locale on each call, so no
 * formatter state is shared between calls.
 */
package com.gardalix.base.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期格式化与解析。
 */
object DateUtils {

    const val FORMAT_Y = "yyyy"
    const val FORMAT_YMD = "yyyy-MM-dd"
    const val FORMAT_YMDHM = "yyyy-MM-dd HH:mm"

    /**
     * 毫秒时间戳按 format 格式化。
     */
    fun getTime(millis: Long, format: String): String? = date2Str(Date(millis), format)

    fun parse(text: String?, format: String): Date? {
        if (text.isNullOrEmpty()) return null
        return try {
            // Parses from the start of the text and ignores anything after the date; a malformed
            // pattern throws IllegalArgumentException, which this catch does not handle.
            SimpleDateFormat(format, Locale.getDefault()).parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    fun date2Str(date: Date?, format: String): String =
        if (date == null) "" else SimpleDateFormat(format, Locale.getDefault()).format(date)
}
