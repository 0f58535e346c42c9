/*
 * Applies validation looks to an editable field with the same palette and rules as
 * ValidationTextField. Every style method allocates a fresh GradientDrawable rounded to 16 and
 * sets the text color, and some also set the hint color. The look after focus moves depends on
 * fieldDesignFlag. For normalStyle, a field gaining focus gets a thick green border and a field
 * losing it gets the plain ice-blue fill.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.context.getColor
import jp.pellazo.jp_bank.YuchoPayapp.R

class ValidationTextInputField(context: Context, attrs: AttributeSet) :
    AppCompatEditText(context, attrs) {

    private var cornerRadius = 16f
    var fieldDesignFlag = ValidationStyle.normalStyle

    /**
     * Pass false to keep the hint visible, since the default paints it in the clear color. The 4
     * px red stroke is thinner than the 8 px focus border.
     */
    fun applyErrorStyle(clearHint: Boolean = true) {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setColor(getColor(R.color.veryLightPinkTwo))
        shape.setStroke(4, getColor(R.color.pastelRed))
        background = shape
        setTextColor(getColor(R.color.pastelRed))
        if (clearHint) {
            setHintTextColor(getColor(R.color.clear))
        }
    }

    fun applySuccessStyle() {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setColor(getColor(R.color.seaweedGreen))
        background = shape
        setTextColor(getColor(R.color.white))
        // The hint turns white as well, so it stays readable on the green fill.
        setHintTextColor(getColor(R.color.white))
    }

    fun applyGreenTextStyle() {
        // A ColorDrawable takes the place of any shape, which leaves square corners.
        setBackgroundColor(getColor(R.color.white))
        setTextColor(getColor(R.color.kelleyGreen))
    }

    fun applyNonBorderStyle() {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setColor(getColor(R.color.white))
        background = shape
        setTextColor(getColor(R.color.black))
    }

    fun applyDefaultStyle() {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setColor(getColor(R.color.iceBlueTwo))
        background = shape
        setTextColor(getColor(R.color.black))
    }

    fun applyFocusedStyle() {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setColor(getColor(R.color.iceBlueTwo))
        shape.setStroke(8, getColor(R.color.kelleyGreen))
        background = shape
        setTextColor(getColor(R.color.black))
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {

        when (fieldDesignFlag) {
            ValidationStyle.normalStyle -> {
                if (focused) applyFocusedStyle() else applyDefaultStyle()
            }
            ValidationStyle.nonBorderStyle -> {
                applyNonBorderStyle()
            }
            ValidationStyle.nonBorderGreenTextStyle -> {
                applyGreenTextStyle()
            }
            ValidationStyle.nonBorderGreenBackgroundStyle -> {
                // Gives the same white look as nonBorderStyle; only applySuccessStyle sets the
                // success fill.
                applyNonBorderStyle()
            }
        }
        // Restyling first means the listeners that super runs act on the updated background.
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }
}
