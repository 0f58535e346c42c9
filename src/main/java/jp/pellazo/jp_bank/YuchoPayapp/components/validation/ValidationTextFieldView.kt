/*
 * A compound field that inflates a ValidationTextField and a ValidationLabel and exposes both,
 * along with the root ConstraintLayout. Callers set the design flags on the children and then call
 * applyDesignFlags to restyle both, or fitTextFieldHeight to let the field wrap its text. After
 * construction, a main-thread coroutine runs syncHeights, which shrinks the field to this view's
 * height when the field is taller.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.context.getRootActivity
import jp.pellazo.jp_bank.YuchoPayapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ValidationTextFieldView(context: Context,attrs: AttributeSet) : ConstraintLayout(context,attrs){
    lateinit var rootConstraint : ConstraintLayout
    lateinit var textField : ValidationTextField
    lateinit var textLabel : ValidationLabel

    init {
        val view = inflate(getRootActivity(),R.layout.components_validation_text_field_view,this)
        rootConstraint = view.findViewById(R.id.validation_text_view_root)
        textField = view.findViewById(R.id.validation_edit_text)
        textLabel = view.findViewById(R.id.validation_text_view)

        // Dispatchers.Main posts the call to a later turn of the main thread. By then an inflating
        // parent has normally assigned this view's layoutParams, which are still null while the
        // constructor runs.
        GlobalScope.launch(Dispatchers.Main) {
            syncHeights()
        }

    }

    fun fitTextFieldHeight(){
        val editTxt = textField
        editTxt.setPaddingRelative(0,0,0,0)

        val layoutParams = editTxt.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        editTxt.layoutParams = layoutParams
        textLabel.setSingleLineCentered()

        // Pin the bottom of the text field to the bottom of the root layout
        val constraintSet = ConstraintSet()
        // The height change comes before clone, so the set captures WRAP_CONTENT and applyTo does
        // not write the old height back.
        constraintSet.clone(rootConstraint)
        constraintSet.connect(R.id.validation_edit_text,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM)
        constraintSet.applyTo(rootConstraint)

    }

    fun applyDesignFlags(){
        when(textLabel.labelDesignFlag){
            ValidationSize.normalStyle -> { textLabel.setNormalTextSize()}
            ValidationSize.largeStyle -> { textLabel.setLargeTextSize()}
        }

        when(textField.fieldDesignFlag){
            ValidationStyle.normalStyle -> {textField.applyDefaultStyle()}
            ValidationStyle.nonBorderStyle -> { textField.applyNonBorderStyle()}
            ValidationStyle.nonBorderGreenTextStyle -> { textField.applyGreenTextStyle()}
            ValidationStyle.nonBorderGreenBackgroundStyle ->{ textField.applySuccessStyle()}
        }
    }

    fun syncHeights(){
        val parentParams = this.layoutParams
        val fieldParams = textField.layoutParams
        val labelParams = textLabel.layoutParams

        // These are layout param heights, so they may be the negative MATCH_PARENT or WRAP_CONTENT
        // constants and not pixels. Example: a parent of 120 and a field of 160 set the field to
        // 120 and the label to 0.
        val parentH = parentParams.height
        val editTextH = fieldParams.height

        if(parentH<editTextH){
            fieldParams.height = parentH
            labelParams.height = 0
        }
    }
}
