/*
 * Draws the image clipped to the largest circle centred in the view, using a path rebuilt on each
 * size change.
 */
package com.gardalix.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆形图片：按控件内切圆裁剪后绘制。
 */
open class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clip.reset()
        // A 200 by 100 view gets centre 100, 50 and radius 50.
        clip.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(clip)
        // Only content drawn by onDraw is clipped; the background is drawn before it and stays
        // rectangular.
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
