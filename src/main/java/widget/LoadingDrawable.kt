/*
 * Paints an indeterminate spinner: a ValueAnimator turns a start angle from 0 to 360 once a
 * second, repeating without end, and each frame invalidates the drawable so draw() strokes a
 * 270-degree arc from that angle inside the bounds. start, stop and isRunning hand off to the
 * animator; alpha and color filter go to the single Paint.
 */
package widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/** The progress bar's indeterminate drawable: an arc that turns while the animation runs. */
class LoadingDrawable(context: Context) : Drawable(), Animatable {
    /**
     * 4 dp in pixels, e.g. 12 px at density 3; it is both the stroke width and the inset used in
     * draw().
     */
    private val stroke = 4 * context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = 0xFF8B5E3C.toInt()
    }
    private val arc = RectF()
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { invalidateSelf() }
    }

    override fun draw(canvas: Canvas) {
        arc.set(bounds)
        arc.inset(stroke, stroke)
        // useCenter false gives an open arc rather than a wedge.
        canvas.drawArc(arc, animator.animatedValue as Float, 270f, false, paint)
    }

    override fun start() = animator.start()

    override fun stop() = animator.cancel()

    override fun isRunning() = animator.isRunning

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
