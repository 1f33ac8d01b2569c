/*
 * Drives a countdown on an optional TextView through Android's CountDownTimer, disabling clicks on
 * every tick; a content callback, when given, replaces the built-in text.
 */
package top.garsanex.www.utils

import android.widget.TextView

class CountDownTimer(millisInFuture: Long, countDownInterval: Long, val textView: TextView?) :
    android.os.CountDownTimer(millisInFuture, countDownInterval) {


    override fun onTick(millisUntilFinished: Long) {
        textView?.isClickable = false
        if (content == null) {
            // Integer division truncates, so 59500 ms left shows "59s".
            textView?.text = String.format("%ds", millisUntilFinished / 1000)
        } else {
            content?.invoke(String.format("%s", (millisUntilFinished / 1000)), textView)
        }
    }

    override fun onFinish() {
        if (content == null) {
            textView?.text = "获取验证码"
            textView?.isClickable = true
        } else {
            // The callback gets "0", and clickability is not restored here, so the callback must
            // re-enable the view if needed.
            content?.invoke("0", textView)
        }
    }


    private var content: ((String, TextView?) -> Unit?)? = null

    /**
     * Runs the primary constructor first, so content is still null until this body assigns it.
     */
    constructor(millisInFuture: Long, countDownInterval: Long, textView: TextView?, content: (String, TextView?) -> Unit?) : this(
        millisInFuture, countDownInterval, textView
    ) {
        this.content = content
    }
}
