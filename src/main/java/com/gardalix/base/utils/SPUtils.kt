/*
 * Stores and reads single values in a named private SharedPreferences file, picking the typed
 * setter or getter from the runtime type of the value or default. A null context turns writes into
 * no-ops, get into its default and getAll into null.
 */
package com.gardalix.base.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 存取，按文件名区分。
 */
object SPUtils {

    const val FILE_NAME = "share_data"

    private fun sp(context: Context?, fileName: String): SharedPreferences? =
        context?.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * 按值的类型保存；value 为 null 时删除该 key。
     */
    fun put(context: Context?, fileName: String, key: String, value: Any?) {
        val editor = sp(context, fileName)?.edit() ?: return
        // Types without a setter, such as Double, are stored as their toString text, so 3.5 is
        // kept as the string 3.5.
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * 按 default 的类型读取；没有该 key、类型不符或 context 为空时返回 default。
     */
    fun get(context: Context?, fileName: String, key: String, default: Any): Any? {
        val sp = sp(context, fileName) ?: return default
        if (!sp.contains(key)) return default
        return try {
            // A stored type unlike the default's, such as the string 3.5 read with a Float
            // default, throws ClassCastException and yields the default; a default of another type
            // returns the raw stored value.
            when (default) {
                is String -> sp.getString(key, default)
                is Boolean -> sp.getBoolean(key, default)
                is Int -> sp.getInt(key, default)
                is Long -> sp.getLong(key, default)
                is Float -> sp.getFloat(key, default)
                else -> sp.all[key] ?: default
            }
        } catch (e: ClassCastException) {
            default
        }
    }

    fun remove(context: Context?, fileName: String, key: String) {
        sp(context, fileName)?.edit()?.remove(key)?.apply()
    }

    fun clear(context: Context?, fileName: String) {
        sp(context, fileName)?.edit()?.clear()?.apply()
    }

    fun getAll(context: Context?, fileName: String): Map<String, *>? = sp(context, fileName)?.all
}
