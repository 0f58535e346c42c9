/*
 * An EditText that restyles itself for validation states. Each apply method builds a new
 * GradientDrawable with a corner radius of 16 and sets matching text colors, so no drawable is
 * shared between fields. onFocusChanged picks the style from fieldDesignFlag, and only normalStyle
 * differs between focused and unfocused.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.context.getColor
import jp.pellazo.jp_bank.YuchoPayapp.R

class ValidationTextField(context: Context, attrs: AttributeSet) :
    AppCompatEditText(context, attrs) {

    private var cornerRadius = 16f
    var fieldDesignFlag = ValidationStyle.normalStyle

    /**
     * Red stroke on a pale fill. By default the hint takes the clear color, so it does not show
     * next to the red text.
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
        setHintTextColor(getColor(R.color.white))
    }

    fun applyGreenTextStyle() {
        // setBackgroundColor replaces the rounded shape with a plain color fill, so this style has
        // square corners.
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
            // Applies the white non-border look, while applyDesignFlags in ValidationTextFieldView
            // applies the success style for the same flag.
            ValidationStyle.nonBorderGreenBackgroundStyle -> {
                applyNonBorderStyle()
            }
        }
        // The style is set before super runs, so focus-change listeners called from super see the
        // new look and can override it.
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }
}
