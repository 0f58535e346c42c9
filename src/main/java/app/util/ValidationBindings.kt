/*
 * Subscribes to streams of validation results and restyles a field for each one. For every result
 * it checks whether the outcome is success or failed and picks a style from the field's design
 * flag. It applies that style to the text field, and in the input-layout variant to the layout
 * tint as well. It then shows the result's message on the field's label. Each bind returns the
 * subscription's Disposable, which must be disposed to stop updates. getResultMessage pulls out
 * the message that both outcomes carry.
 */
@file:JvmName("ValidationBindingsKt")

package app.util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationLabel
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.failed
import jp.pellazo.jp_bank.YuchoPayapp.constants.success

/**
 * Applies the outcome of each validation result to a field's style and to its label's message.
 */

/**
 * FormのTextFieldをバインドしてスタイルを適用する
 */
fun <T : ValidationResult, U : ValidationTextFieldView> Observable<T>.bindValidation(fieldView: U): Disposable {
    // The style chosen depends on both the result type and the field's own design flag.
    return this.subscribe { result ->
        val type = result.result
        // Example: a success result on a field flagged nonBorderGreenBackgroundStyle gets
        // applySuccessStyle, and then its label shows the success message.
        if (type is success) {
            // The when has no else, so a design flag outside these four gets no style change,
            // though the label is still updated.
            when (fieldView.textField.fieldDesignFlag) {
                ValidationStyle.normalStyle -> fieldView.textField.applyDefaultStyle()
                ValidationStyle.nonBorderStyle -> fieldView.textField.applyNonBorderStyle()
                // The green-text design applies the same style for both outcomes, so it looks the
                // same whether its input passes or fails.
                ValidationStyle.nonBorderGreenTextStyle -> fieldView.textField.applyGreenTextStyle()
                ValidationStyle.nonBorderGreenBackgroundStyle -> fieldView.textField.applySuccessStyle()
            }
        } else if (type is failed) {
            // On failure only the normal and green-background designs switch to the error
            // style. The other two designs re-apply their usual look, so for them the failure
            // shows only through the label message.
            when (fieldView.textField.fieldDesignFlag) {
                ValidationStyle.normalStyle,
                ValidationStyle.nonBorderGreenBackgroundStyle -> fieldView.textField.applyErrorStyle()
                ValidationStyle.nonBorderStyle -> fieldView.textField.applyNonBorderStyle()
                ValidationStyle.nonBorderGreenTextStyle -> fieldView.textField.applyGreenTextStyle()
            }
        }
        // This runs after both branches, so the label is updated for every result. On success
        // it gets the success message rather than being left unchanged.
        val textLabel: ValidationLabel = fieldView.textLabel
        textLabel.showErrorText(getResultMessage(result))
    }
}

/**
 * FormのTextFieldとTextInputLayoutをバインドしてスタイルを適用する
 */
fun <T : ValidationResult, U : ValidationTextInputTextFieldView> Observable<T>.bindInputValidation(fieldView: U): Disposable {
    // Only an item handler is given, so an error from the source ends the subscription and goes to
    // RxJavaPlugins' error handler.
    return this.subscribe { result ->
        val type = result.result
        if (type is success) {
            when (fieldView.textField.fieldDesignFlag) {
                ValidationStyle.normalStyle -> {
                    fieldView.textField.applyDefaultStyle()
                    // A layout tint is set on every success, so an error tint left by an earlier
                    // failure is replaced on the next success.
                    fieldView.textInputLayout.applyDefaultTint()
                }
                ValidationStyle.nonBorderStyle -> {
                    fieldView.textField.applyNonBorderStyle()
                    fieldView.textInputLayout.applyDefaultTint()
                }
                ValidationStyle.nonBorderGreenTextStyle -> {
                    fieldView.textField.applyGreenTextStyle()
                    fieldView.textInputLayout.applyDefaultTint()
                }
                ValidationStyle.nonBorderGreenBackgroundStyle -> {
                    // applySuccessStyle is used only for this design; the other designs have no
                    // distinct success look.
                    fieldView.textField.applySuccessStyle()
                    // On success only the green-background design gives the layout its ice
                    // tint; every other design gets the default layout tint.
                    fieldView.textInputLayout.applyIceTint()
                }
            }
        } else if (type is failed) {
            // Example: a failed result on a nonBorderStyle field re-applies applyNonBorderStyle
            // and keeps the layout default, so only the label shows the error.
            when (fieldView.textField.fieldDesignFlag) {
                ValidationStyle.normalStyle,
                ValidationStyle.nonBorderGreenBackgroundStyle -> {
                    fieldView.textField.applyErrorStyle()
                    // This is the only case that puts the layout itself into its error tint.
                    // The other failing designs keep the layout default.
                    fieldView.textInputLayout.applyErrorTint()
                }
                ValidationStyle.nonBorderStyle -> {
                    fieldView.textField.applyNonBorderStyle()
                    fieldView.textInputLayout.applyDefaultTint()
                }
                ValidationStyle.nonBorderGreenTextStyle -> {
                    fieldView.textField.applyGreenTextStyle()
                    fieldView.textInputLayout.applyDefaultTint()
                }
            }
        }
        val textLabel: ValidationLabel = fieldView.textLabel
        textLabel.showErrorText(getResultMessage(result))
    }
}

/**
 * ValidatorのResultからメッセージを取り出す
 */
fun getResultMessage(result: ValidationResult): String {
    // The result type is sealed to success or failed. Both kinds carry a message, and the same
    // message slot serves for the success text and the error text.
    return when (val type = result.result) {
        is success -> type.message
        is failed -> type.message
    }
}
