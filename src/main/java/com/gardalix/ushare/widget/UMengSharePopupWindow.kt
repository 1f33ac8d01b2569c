/*
 * Bottom sheet, built in code, that shares a web link to one of four platforms through the Umeng
 * SDK. The constructor lays out a row of equal-width platform labels above a cancel row. Tapping a
 * platform builds a UMWeb from the title, URL and description plus the optional thumbnail, starts
 * the share and closes the panel. The Activity overload of showAtLocation lowers that Activity's
 * window alpha and remembers it. The dismiss listener then restores full opacity, however the
 * panel closes.
 */
package com.gardalix.ushare.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * 底部分享面板：把网页链接（标题、地址、描述、缩略图）分享到所选平台。
 * 显示时调暗 Activity 窗口，关闭时恢复。
 */
class UMengSharePopupWindow(
    private val activity: Activity,
    private val title: String?,
    private val url: String?,
    private val description: String?
) : PopupWindow(activity) {

    /**
     * Must be set before a platform is tapped; null shares without a thumbnail.
     */
    private var thumbUrl: String? = null
    /**
     * Set by the dimming showAtLocation and cleared on dismiss, so a later dismiss changes
     * nothing.
     */
    private var dimmed: Activity? = null

    init {
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val targets = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        for ((name, platform) in PLATFORMS) {
            // Width 0 with weight 1 splits the row evenly, so each of the four labels gets a
            // quarter.
            targets.addView(item(name) { share(platform) }, LinearLayout.LayoutParams(0, dp(72), 1f))
        }
        panel.addView(targets)
        // The cancel row spans the full width below the platform row.
        panel.addView(item("取消") { dismiss() }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)))
        contentView = panel
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With the transparent background drawable below, these let the back key or a touch
        // outside the panel dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener {
            // Restores alpha 1 whether the panel closed by cancel, a share tap or an outside
            // touch.
            dimmed?.let { dim(it, 1f) }
            dimmed = null
        }
    }

    fun setThumbImage(url: String?) {
        thumbUrl = url
    }

    /** 从底部滑入/滑出。 */
    fun setDropUp() {
        animationStyle = android.R.style.Animation_InputMethod
    }

    /**
     * The base PopupWindow showAtLocation without an Activity dims nothing; use this overload for
     * the dim.
     */
    fun showAtLocation(activity: Activity, parent: View, gravity: Int, x: Int, y: Int) {
        dimmed = activity
        // 0.6 leaves the window at 60% opacity while the panel is up.
        dim(activity, 0.6f)
        showAtLocation(parent, gravity, x, y)
    }

    private fun share(platform: SHARE_MEDIA) {
        // Title and description may be null and are passed on unchanged.
        val web = UMWeb(url).apply {
            setTitle(title)
            setDescription(description)
            // The thumbnail is loaded from thumbUrl by the share SDK.
            thumbUrl?.let { setThumb(UMImage(activity, it)) }
        }
        // The outcome arrives later through this listener; its toasts are skipped once the
        // Activity is finishing.
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) {}
            override fun onResult(platform: SHARE_MEDIA) = toast("分享成功")
            override fun onError(platform: SHARE_MEDIA, t: Throwable?) = toast("分享失败")
            override fun onCancel(platform: SHARE_MEDIA) = toast("取消分享")
        }).share()
        // The panel closes right after the share starts, not when the result comes back.
        dismiss()
    }

    private fun toast(msg: String) {
        if (!activity.isFinishing) Toast.makeText(activity.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun item(text: String, onClick: () -> Unit) = TextView(activity).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(Color.DKGRAY)
        setOnClickListener { onClick() }
    }

    private fun dim(target: Activity, alpha: Float) {
        val window = target.window ?: return
        // Assigning attributes back to the window is what makes the new alpha take effect.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    /**
     * dp to pixels, truncated: 72 dp at density 2.75 is 198 px, and 48 dp is 132 px.
     */
    private fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()

    private companion object {
        // List order sets the left-to-right order of the labels in the row.
        val PLATFORMS = listOf(
            "微信" to SHARE_MEDIA.WEIXIN,
            "朋友圈" to SHARE_MEDIA.WEIXIN_CIRCLE,
            "QQ" to SHARE_MEDIA.QQ,
            "钉钉" to SHARE_MEDIA.DINGTALK
        )
    }
}
