/*
 * Inflates a layout holding an input layout, an edit field and a label, binds the three children,
 * then styles them from the field's design flag. The init block inflates into this view, looks up
 * the children, and queues refreshDesign on the main dispatcher, so the first styling runs after
 * the constructor returns rather than inside it. refreshDesign picks a field style and then a tint
 * for the input layout. The tint is green for the normal and non-border styles and ice for the
 * green-background style.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.context.getRootActivity
import jp.pellazo.jp_bank.YuchoPayapp.R
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 入力レイアウト・入力欄・ラベルをまとめたバリデーション用のview
 * 入力欄のデザインフラグに合わせて見た目を切り替えます。
 */
class ValidationTextInputTextFieldView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    // region declare

    lateinit var textInputLayout: ValidationTextInputLayout
    lateinit var textField: ValidationTextInputField
    lateinit var textLabel: ValidationLabel

    // endregion

    // region init

    init {
        // Passing this as root attaches the inflated children to this view and returns it, so the
        // lookups below search this view.
        val layoutInflater = View.inflate(
            getRootActivity(),
            R.layout.components_validation_text_input_text_field_view,
            this
        )
        textInputLayout = layoutInflater.findViewById(R.id.text_input_layout)
        textField = layoutInflater.findViewById(R.id.validation_edit_text)
        textLabel = layoutInflater.findViewById(R.id.validation_text_view)

        GlobalScope.launch(
            context = Dispatchers.Main,
            start = CoroutineStart.DEFAULT,
            block = {
                refreshDesign()
            }
        )
    }

    // endregion

    // region method

    fun refreshDesign() {
        // Any flag not listed returns before a tint is applied, so the layout keeps whatever tint
        // it already had.
        when (textField.fieldDesignFlag) {
            ValidationStyle.normalStyle -> textField.applyDefaultStyle()
            ValidationStyle.nonBorderStyle,
            ValidationStyle.nonBorderGreenTextStyle -> {
                textField.applyNonBorderStyle()
            }
            ValidationStyle.nonBorderGreenBackgroundStyle -> {
                textField.applySuccessStyle()
                textInputLayout.applyIceTint()
                // Returning here skips the green tint at the end, which would otherwise replace
                // the ice tint just set.
                return
            }
            else -> return
        }

        // Reached only by the normal branch and the two non-border branches.
        textInputLayout.applyGreenTint()
    }

    // endregion

}
