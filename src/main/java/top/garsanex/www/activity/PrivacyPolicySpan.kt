/*
 * Draws the second agreement's link text without an underline and, on a tap, opens WebActivity
 * with its URL under the key "url".
 */
package top.garsanex.www.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils

class PrivacyPolicySpan(private val activity: AboutActivity, private val privacyPolicyUrl: String) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) { // 去掉下划线
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // The tap is dropped whenever AntiShakeUtils.isInvalidClick returns true.
        if (AntiShakeUtils.isInvalidClick(widget)) {
            return
        }
        ActivityHelper.jumpToActivityForParams(activity,WebActivity::class.java,"url",privacyPolicyUrl,1)
    }
}
