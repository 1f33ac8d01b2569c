/*
 * Checks a path's extension against a fixed set of video types and reads asset files as UTF-8
 * text.
 */
package com.gardalix.base.utils

import android.content.Context
import java.io.IOException
import java.util.Locale

/**
 * 文件工具。
 */
object FileUtils {

    private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "3g2", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "m4v", "webm", "ts", "mpg", "mpeg")

    /**
     * 按扩展名判断是否是视频文件。
     */
    fun isVideoFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val dot = path.lastIndexOf('.')
        if (dot < 0 || dot == path.length - 1) return false
        // The text after the last dot is lowercased, so a/b.MP4 matches while a.mp4/notes does
        // not, its extension being mp4/notes.
        return path.substring(dot + 1).lowercase(Locale.ROOT) in VIDEO_EXTENSIONS
    }

    /**
     * 读取 assets 下的文本文件（UTF-8），读取失败时返回空字符串。
     */
    fun getJsonFromAssets(context: Context?, fileName: String): String {
        context ?: return ""
        return try {
            // The whole file is read into memory, and use closes the stream on failure too.
            context.assets.open(fileName).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            ""
        }
    }
}
