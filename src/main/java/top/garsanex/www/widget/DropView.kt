/*
 * Draws a filled circle with the current word centred on it in white. Setting word also shows or
 * hides the view and redraws it, so assigning null hides the bubble.
 */
package top.garsanex.www.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * IndexView 当前触摸字母的提示气泡
 */
class DropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var word: String? = null
        set(value) {
            field = value
            visibility = if (value == null) INVISIBLE else VISIBLE
            invalidate()
        }

    init {
        visibility = INVISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        val text = word ?: return
        paint.color = Color.parseColor("#3F51B5")
        // The radius is half the shorter side, so the circle fits inside a non-square view.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint)
        paint.color = Color.WHITE
        // Text height is half the view height.
        paint.textSize = height / 2f
        paint.textAlign = Paint.Align.CENTER
        // Offsetting the baseline by half of ascent plus descent centres the glyphs vertically.
        // Ascent is negative, so the text moves down.
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
