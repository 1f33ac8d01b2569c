/*
 * Non-cancellable dialog whose layout is built in code: a white vertical panel with a dark grey
 * text view above a right-aligned row holding the decline and accept buttons. The three views are
 * public, so the caller fills in the text and attaches the click handlers.
 */
package top.garsanex.www.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 首次启动的用户协议与隐私政策弹窗：内容、不同意、同意；视图在构造时建好
 */
class AgreementAndPolicyDialog(activity: Activity) : Dialog(activity) {

    val commonAgreementpolicyCotent = TextView(activity)
    val commonAgreementpolicyCancel = Button(activity)
    val commonAgreementpolicyComfirm = Button(activity)

    init {
        // The back key and outside touches do not close it, so closing is left to handlers the
        // caller attaches.
        setCancelable(false)
        setTitle("用户协议与隐私政策")
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        // Padding values are raw pixels, not dp.
        root.setPadding(48, 32, 48, 32)
        root.setBackgroundColor(Color.WHITE)
        commonAgreementpolicyCotent.setTextColor(Color.DKGRAY)
        root.addView(commonAgreementpolicyCotent)
        val buttons = LinearLayout(activity)
        buttons.gravity = Gravity.END
        commonAgreementpolicyCancel.text = "不同意"
        commonAgreementpolicyComfirm.text = "同意"
        buttons.addView(commonAgreementpolicyCancel)
        buttons.addView(commonAgreementpolicyComfirm)
        root.addView(buttons)
        setContentView(root)
    }
}
