/*
 * Vertical letter bar that splits its height into equal cells, one per word. A touch down or move
 * maps the finger's y to a cell, shows that word in dropView and reports it to the listener. Any
 * other action, such as lifting the finger, hides the bubble.
 */
package top.garsanex.www.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 竖直的 A-Z 索引条，触摸字母时回调 OnWordsChangeListener 并在 dropView 中提示
 */
class IndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var dropView: DropView? = null
    var onWordsChangeListener: OnWordsChangeListener? = null
    private var words: List<String> = emptyList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setWords(words: List<String>) {
        this.words = words
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (words.isEmpty()) return
        // Example: 26 words on a 520 px view give 20 px cells.
        val cell = height.toFloat() / words.size
        paint.color = Color.DKGRAY
        // Text size is 80% of the smaller of cell height and view width.
        paint.textSize = Math.min(cell * 0.8f, width * 0.8f)
        paint.textAlign = Paint.Align.CENTER
        // Each baseline sits 20% of a cell above that cell's bottom edge.
        words.forEachIndexed { i, w -> canvas.drawText(w, width / 2f, cell * (i + 1) - cell * 0.2f, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (words.isEmpty() || height == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Example: y 250 on 520 px with 26 words gives 12.5, truncated to 12. Coercion
                // keeps drags above or below the view inside 0..25.
                val index = (event.y / height * words.size).toInt().coerceIn(0, words.size - 1)
                dropView?.word = words[index]
                onWordsChangeListener?.wordsChange(words[index])
            }
            else -> dropView?.word = null
        }
        // Returning true keeps delivering the rest of the gesture to this view.
        return true
    }

    interface OnWordsChangeListener {
        fun wordsChange(words: String?)
    }
}
