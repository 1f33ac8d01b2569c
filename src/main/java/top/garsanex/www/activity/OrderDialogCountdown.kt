package top.garsanex.www.activity

import android.text.Html
import android.widget.TextView
import top.garsanex.www.utils.CountDownTimer

/**
 * Tick callback for the order dialog. It receives the remaining seconds as text and the dialog's
 * TextView.
 */
class OrderDialogCountdown(private val str: StringBuilder, private val totalPrice: String, private val activity: ApplyRescueActivity
) : (String?, TextView?) -> Unit {
    override fun invoke(p1: String?, p2: TextView?) {
        p2?.text = Html.fromHtml("<font color=\"#3276FC\">剩余确定时间 " + p1 + "s</font>" + "\n" + str + "<font color=\"#000000\">合计：" + totalPrice + "元</font>" + "\n")
        // At "0" the dialog closes and the timer stops. p1 must be numeric, or toLong throws.
        if (p1 != null && p1.toLong() == 0L) {
            activity.dialog?.dismiss()
            activity.countDownTimer?.cancel()
        }
    }
}
