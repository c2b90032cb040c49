package com.velmevia.sdk.arviewer.ui.view.progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Concentric progress rings, the outermost first: each is an arc from the top, clockwise, over its
 * share of the full circle, on a background ring when isDrawBg is set.
 */
class RingProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Share of the space between two rings that a ring's stroke takes. */
    var ringWidthScale = 0.5f
        set(value) {
            field = value
            invalidate()
        }
    var isDrawBg = true
        set(value) {
            field = value
            invalidate()
        }
    private var bgColor = 0xFFECECEC.toInt()
    private var rings: List<Ring> = emptyList()
    private var fraction = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    /** Shows rings, growing them from nothing over animDuration milliseconds when it is above 0. */
    fun setData(rings: List<Ring>, animDuration: Int) {
        this.rings = rings
        if (animDuration > 0) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animDuration.toLong()
                addUpdateListener {
                    fraction = it.animatedValue as Float
                    invalidate()
                }
            }.start()
        } else {
            fraction = 1f
            invalidate()
        }
    }

    fun setDrawBg(drawBg: Boolean, bgColor: Int) {
        isDrawBg = drawBg
        this.bgColor = bgColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rings.isEmpty()) return
        val size = min(width, height).toFloat()
        val step = size / 2f / rings.size
        paint.strokeWidth = step * ringWidthScale
        rings.forEachIndexed { index, ring ->
            val inset = step * index + paint.strokeWidth / 2f
            val oval = RectF(
                (width - size) / 2f + inset, (height - size) / 2f + inset,
                (width + size) / 2f - inset, (height + size) / 2f - inset
            )
            if (isDrawBg) {
                paint.shader = null
                paint.color = bgColor
                canvas.drawArc(oval, 0f, 360f, false, paint)
            }
            paint.shader = SweepGradient(oval.centerX(), oval.centerY(), ring.startColor, ring.endColor)
            canvas.drawArc(oval, -90f, 360f * ring.progress / 100f * fraction, false, paint)
        }
    }
}
