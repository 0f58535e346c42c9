/*
 * A ConstraintLayout whose children are drawn clipped to a rectangle with a separate radius per
 * corner. The radii are read once from XML attributes, onSizeChanged rebuilds the rounded path for
 * the new size, and dispatchDraw clips to that path before drawing the children.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.RoundView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import jp.pellazo.jp_bank.YuchoPayapp.R

class RoundView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var topRightRadius = 0f
    private var bottomRightRadius = 0f
    private var topLeftRadius = 0f
    private var bottomLeftRadius = 0f
    private var clipPath = Path()
    private var bounds = RectF()

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            // Indices 0 to 3 of RoundClipFrameLayout are read as bottom-left, bottom-right,
            // top-left and top-right. getDimension returns pixels, and a missing attribute leaves
            // a square corner.
            val typedArray = context.theme.obtainStyledAttributes(attributeSet, R.styleable.RoundClipFrameLayout, 0, 0)
            topRightRadius = typedArray.getDimension(3, 0f)
            bottomRightRadius = typedArray.getDimension(1, 0f)
            topLeftRadius = typedArray.getDimension(2, 0f)
            bottomLeftRadius = typedArray.getDimension(0, 0f)
            typedArray.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        if (canvas != null) {
            // Saving and then restoring to this count keeps the clip from reaching any drawing
            // done after the children.
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(save)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        // The array holds an x and a y radius for each corner, clockwise from top-left.
        clipPath.addRoundRect(
            bounds,
            floatArrayOf(
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                bottomRightRadius,
                bottomRightRadius,
                bottomLeftRadius,
                bottomLeftRadius
            ),
            Path.Direction.CW
        )
        clipPath.close()
    }
}
