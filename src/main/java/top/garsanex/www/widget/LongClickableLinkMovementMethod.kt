/*
 * Single shared movement method that fires a ClickableSpan only on a short tap. A release after
 * the long-press timeout clears the selection and consumes the event. A down over a link
 * highlights it, and a quick release over it clicks the first span found. Touches off any link
 * clear the selection and fall back to LinkMovementMethod.
 */
package top.garsanex.www.widget

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * 点击时触发 ClickableSpan，长按时不触发
 */
class LongClickableLinkMovementMethod private constructor() : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Held time is up time minus down time. If the timeout is 500 ms, a 600 ms press is
        // swallowed without a click.
        if (event.action == MotionEvent.ACTION_UP
            && event.eventTime - event.downTime >= ViewConfiguration.getLongPressTimeout()) {
            Selection.removeSelection(buffer)
            return true
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            // With no layout yet there is no text to hit-test, so the event is left unhandled.
            val layout = widget.layout ?: return false
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                if (event.action == MotionEvent.ACTION_UP) links[0].onClick(widget)
                else Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                return true
            }
            Selection.removeSelection(buffer)
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private val instance = LongClickableLinkMovementMethod()

        /**
         * The private constructor and this accessor give one instance shared by all text views.
         */
        fun getInstance(): LongClickableLinkMovementMethod = instance
    }
}
