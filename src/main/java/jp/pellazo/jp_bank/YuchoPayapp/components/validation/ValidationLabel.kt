/*
 * A text view for validation messages. showErrorText writes the message in red, and setStyle picks
 * one of two autosize ranges. setStyle also records the choice in labelDesignFlag, so the
 * enclosing ValidationTextFieldView can apply it again later.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.context.getColor
import jp.pellazo.jp_bank.YuchoPayapp.R

class ValidationLabel(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    var labelDesignFlag = ValidationSize.normalStyle

    fun showErrorText(error: String){
        setTextColor(getColor(R.color.pastelRed))
        text = error
    }

    fun setNormalTextSize(){
        setAutoSizeRange(12,1)
    }

    fun setLargeTextSize(){
        setAutoSizeRange(18,1)
    }

    fun setSingleLineCentered(){
        setGravity(Gravity.CENTER_VERTICAL)
        maxLines = 1
    }

    fun setAutoSizeRange(maxSize: Int, minSize: Int){
        // The arguments run min, max, step: text shrinks uniformly in 1 dp steps, for example from
        // 18 down to 1 in the large style.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,minSize,maxSize,1,(TypedValue.COMPLEX_UNIT_DIP))
    }

    fun setStyle(type: ValidationSize){
        when(type){
            ValidationSize.normalStyle ->{
                labelDesignFlag = ValidationSize.normalStyle
                setNormalTextSize() }
            ValidationSize.largeStyle -> {
                labelDesignFlag = ValidationSize.largeStyle
                setLargeTextSize() }
        }
    }


}
