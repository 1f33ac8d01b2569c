package top.garsanex.www.activity

import android.text.Html
import android.widget.TextView
import top.garsanex.www.utils.CountDownTimer

/**
 * Tick callback for the order dialog. It receives the remaining seconds as text and the dialog's
 * TextView.
 */
class OrderDialogCountdown(private val extraFees: StringBuilder, private val totalPrice: String, private val activity: ApplyRescueActivity
) : (String?, TextView?) -> Unit {
    override fun invoke(secondsLeft: String?, view: TextView?) {
        view?.text = Html.fromHtml("<font color=\"#3276FC\">剩余确定时间 " + secondsLeft + "s</font>" + "\n" + extraFees + "<font color=\"#000000\">合计：" + totalPrice + "元</font>" + "\n")
        // At "0" the dialog closes and the timer stops. secondsLeft must be numeric, or toLong throws.
        if (secondsLeft != null && secondsLeft.toLong() == 0L) {
            activity.dialog?.dismiss()
            activity.countDownTimer?.cancel()
        }
    }
}
