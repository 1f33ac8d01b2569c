/*
 * Renders the first agreement's title as an underline-free clickable region that opens WebActivity
 * with its URL under the key "url".
 */
package top.garsanex.www.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils

class UserAgreementSpan(private val activity: AboutActivity, private val userAgreementUrl: String) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) { // 去掉下划线
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // Does nothing for a tap that AntiShakeUtils.isInvalidClick marks invalid.
        if (AntiShakeUtils.isInvalidClick(widget)) {
            return
        }
        ActivityHelper.jumpToActivityForParams(activity,WebActivity::class.java,"url",userAgreementUrl,1)
    }
}
