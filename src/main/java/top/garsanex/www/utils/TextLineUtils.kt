/*
 * Reaches the static sCached array of android.text.TextLine by reflection and nulls every slot
 * while holding the array's monitor. A null or non-array value returns early.
 */
package top.garsanex.www.utils

/**
 * 清空系统 android.text.TextLine 的静态缓存，避免协议弹窗关闭后其 Span 仍引用 Activity
 */
object TextLineUtils {

    fun clearTextLineCache() {
        try {
            val field = Class.forName("android.text.TextLine").getDeclaredField("sCached")
            field.isAccessible = true
            val cached = field.get(null) as? Array<*> ?: return
            synchronized(cached) {
                java.util.Arrays.fill(cached as Array<Any?>, null)
            }
        } catch (e: Exception) {
            // 不同系统版本字段可能不存在，忽略
        }
    }
}
