package com.og.launcher

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The ring progress drawn over a desktop icon while its app downloads: a dim cover with an arc
 * that grows from the top, clockwise, to the percentage given.
 */
class CicleAnimation @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val strokeWidth = 4 * resources.displayMetrics.density
    private val rect = RectF()
    private var progress = 0

    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x80, 0, 0, 0) }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CicleAnimation.strokeWidth
        color = Color.argb(0x60, 0xFF, 0xFF, 0xFF)
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CicleAnimation.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(0x4C, 0xAF, 0x50)
    }

    /** The ring's box inside this view: its left/top corner, width and height. */
    fun setRect(x: Int, y: Int, width: Int, height: Int) {
        val inset = strokeWidth / 2
        rect.set(x + inset, y + inset, x + width - inset, y + height - inset)
    }

    /** Shows the ring from zero. */
    fun addView() {
        progress = 0
        visibility = VISIBLE
        invalidate()
    }

    fun updateProgress(percent: Int) {
        progress = percent.coerceIn(0, 100)
        invalidate()
    }

    /** Hides the ring and forgets its progress. */
    fun removeViewGone() {
        progress = 0
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rect.isEmpty) rect.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2)
        canvas.drawOval(rect, coverPaint)
        canvas.drawOval(rect, trackPaint)
        canvas.drawArc(rect, -90f, progress * 3.6f, false, progressPaint)
    }
}
