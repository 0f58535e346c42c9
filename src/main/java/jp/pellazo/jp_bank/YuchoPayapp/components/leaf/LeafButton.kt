/*
 * Paints a Button with its own leaf-shaped background: a ShapeDrawable with the top-left and
 * bottom-right corners rounded by 60 and the other two corners square. The drawable is filled with
 * a stored color. Enabling, disabling and setBackgroundColor all rebuild the drawable, at full
 * opacity when enabled and half opacity when disabled, so the color carries across state changes.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.leaf

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.widget.Button
import app.context.getColor
import jp.pellazo.jp_bank.YuchoPayapp.R

class LeafButton : Button {
    private var backgroundColor: Int = 0
    /**
     * Pairs of x and y radii for the top-left, top-right, bottom-right and bottom-left corners, in
     * the order RoundRectShape reads them.
     */
    private var cornerRadii = floatArrayOf(60f, 60f, 0f, 0f, 60f, 60f, 0f, 0f)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        backgroundColor = getColor(R.color.white)
        applyEnabledState(true)
        isAllCaps = false
    }

    private fun createBackgroundDrawable() = ShapeDrawable(RoundRectShape(cornerRadii, null, null))

    private fun applyBackground(colorId: Int, alpha: Int) {

        // alpha is given as a percentage and scaled to the 0..255 range
        val shape = (createBackgroundDrawable()).apply {
            // Example: 100 gives 255, which is opaque, and 50 gives 127.
            this.alpha = (2.55f * alpha).toInt()
            paint.color = colorId
        }
        background = shape

    }

    private fun applyEnabledBackground() {
        applyBackground(backgroundColor, 100)
    }

    private fun applyDisabledBackground() {
        applyBackground(backgroundColor, 50)
    }

    private fun applyEnabledState(newStateEnabled: Boolean) {
        if (newStateEnabled) {
            applyEnabledBackground()
        } else {
            applyDisabledBackground()
        }
    }

    override fun setEnabled(newStateEnabled: Boolean) {
        super.setEnabled(newStateEnabled)
        applyEnabledState(newStateEnabled)
    }

    override fun setBackgroundColor(backgroundColor: Int) {
        // Stored so that later enable or disable calls repaint with this color and not white.
        this.backgroundColor = backgroundColor

        if (this.isEnabled) {
            applyEnabledBackground()
        } else {
            applyDisabledBackground()
        }
    }
}
