/*
 * Manages one progress dialog and per-view placeholder views for a single screen. The dialog is
 * built in code on the activity found behind the given context and stays until
 * dismissProgressDialog. Placeholders are TextViews inserted next to a target in its parent. They
 * are tracked in a weak map keyed by target, each carries a tag naming its kind, and a click on
 * any of them goes to the current AgainRequestListener.
 */
package com.gardalix.base.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import java.util.WeakHashMap

/**
 * 加载进度框，以及“暂无数据”/“网络异常”占位视图。
 *
 * 占位视图放在目标视图（一般是 SmartRefreshLayout）的父布局中、目标的位置上，目标在此期间隐藏；
 * 点击占位视图调用 AgainRequestListener.request() 重新请求。
 */
class LoadViewHelper {

    interface AgainRequestListener {
        fun request()
    }

    private var progressDialog: Dialog? = null
    private var progressText: TextView? = null
    private var againRequestListener: AgainRequestListener? = null

    /** 目标视图 -> 当前显示的占位视图（tag 为占位类型）。 */
    private val placeholders = WeakHashMap<View, View>()

    fun setAgainRequestListener(l: AgainRequestListener) {
        againRequestListener = l
    }

    fun showProgressDialog(context: Context) = showProgressDialog(context, "")

    /**
     * 显示进度框；已在显示时只更新文字，所以连续显示两次后关闭一次即可。
     */
    fun showProgressDialog(context: Context?, message: String) {
        val showing = progressDialog
        if (showing != null && showing.isShowing) {
            setMessage(message)
            return
        }
        val ctx = context ?: return
        // Walks the ContextWrapper chain to an Activity; a context with none behind it, such as
        // the application, shows nothing.
        val activity = findActivity(ctx) ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        val text = TextView(ctx).apply { setTextColor(Color.WHITE) }
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val pad = dp(ctx, 20)
            setPadding(pad, pad, pad, pad)
            background = ColorDrawable(0x99000000.toInt())
            addView(ProgressBar(ctx))
            addView(text)
        }
        // Assigned before setMessage so the new text view gets the message; an empty message hides
        // it.
        progressText = text
        setMessage(message)
        progressDialog = Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(box)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Neither back nor outside touches close it, so only dismissProgressDialog does.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun dismissProgressDialog() {
        val dialog = progressDialog ?: return
        // Cleared first, so a later show builds a fresh dialog even when the dismiss below is
        // skipped.
        progressDialog = null
        progressText = null
        if (dialog.isShowing) {
            val activity = findActivity(dialog.context)
            // Dismissed unless its activity is already destroyed; a dialog whose context leads to
            // no activity is dismissed anyway.
            if (activity == null || !activity.isDestroyed) dialog.dismiss()
        }
    }

    fun showContentNodataView(target: View?) = showPlaceholder(target, CONTENT, "暂无数据，点击重试")

    fun hiddenContentNodataView(target: View?) = hidePlaceholder(target, CONTENT)

    fun showNetNodataView(target: View?) = showPlaceholder(target, NET, "网络连接失败，点击重试")

    fun hiddenNetNodataView(target: View?) = hidePlaceholder(target, NET)

    private fun setMessage(message: String) {
        progressText?.text = message
        progressText?.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showPlaceholder(target: View?, kind: String, message: String) {
        val parent = target?.parent as? ViewGroup ?: return
        val current = placeholders[target]
        if (current != null) {
            // Showing the same kind again keeps the existing placeholder; another kind replaces
            // it.
            if (current.tag == kind) return
            parent.removeView(current)
        }
        val placeholder = TextView(target.context).apply {
            tag = kind
            text = message
            gravity = Gravity.CENTER
            setTextColor(Color.GRAY)
            // The listener is read at click time, so one set after showing still applies.
            setOnClickListener { againRequestListener?.request() }
        }
        // 在 LinearLayout 中占用目标的位置；其他布局中叠放在目标的位置上，目标保留占位
        target.visibility = if (parent is LinearLayout) View.GONE else View.INVISIBLE
        // Inserted just after the target with a copy of its params. In a LinearLayout holding
        // header, list and footer, the placeholder goes to index 2, and with the list gone it
        // shows between header and footer.
        parent.addView(placeholder, parent.indexOfChild(target) + 1, copyParams(target.layoutParams))
        placeholders[target] = placeholder
    }

    private fun hidePlaceholder(target: View?, kind: String) {
        target ?: return
        val current = placeholders[target] ?: return
        // A placeholder of the other kind stays, so hiding the net one does not remove a content
        // placeholder.
        if (current.tag != kind) return
        (current.parent as? ViewGroup)?.removeView(current)
        placeholders.remove(target)
        // The target is made visible whatever its visibility was before the placeholder.
        target.visibility = View.VISIBLE
    }

    private companion object {
        const val CONTENT = "content"
        const val NET = "net"

        /**
         * Truncates: 20 at density 2.75 gives 55, and at 1.33 gives 26.
         */
        fun dp(context: Context, value: Int) = (value * context.resources.displayMetrics.density).toInt()

        fun findActivity(context: Context?): Activity? {
            var c = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }

        /** 复制布局参数（同一个 LayoutParams 对象不能给两个 View 共用）。 */
        fun copyParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams = when (lp) {
            is androidx.constraintlayout.widget.ConstraintLayout.LayoutParams ->
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(lp)
            is LinearLayout.LayoutParams -> LinearLayout.LayoutParams(lp)
            is android.widget.FrameLayout.LayoutParams -> android.widget.FrameLayout.LayoutParams(lp)
            is android.widget.RelativeLayout.LayoutParams -> android.widget.RelativeLayout.LayoutParams(lp)
            is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(lp)
            else -> ViewGroup.LayoutParams(lp)
        }
    }
}
