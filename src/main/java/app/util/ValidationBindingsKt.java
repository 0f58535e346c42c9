/*
 * Applies validation results to form fields: each emitted ValidationResult restyles the field
 * according to its result type and FieldDesign flag, then writes the result's message into the
 * field's label. bindValidation works on a ValidationTextFieldView; bindInputValidation also
 * restyles its text input layout. Both hand their result handler to the stream's M and return what
 * M returns. getResultMessage pulls the message out of a success or failed result type and throws
 * for any other type.
 */
package app.util;

import e.a.e_2;
import e.a.q.c_2;

import jp.pellazo.jp_bank.YuchoPayapp.components.validation.FieldDesign;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationLabel;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextField;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputField;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResultType;
import jp.pellazo.jp_bank.YuchoPayapp.constants.failed;
import jp.pellazo.jp_bank.YuchoPayapp.constants.success;

public final class ValidationBindingsKt {

    /**
     * FormのTextFieldをバインドしてスタイルを適用する
     */
    public static final <T extends ValidationResult, U extends ValidationTextFieldView> c_2 bindValidation(
            e_2<T> observable,
            U fieldView
    ) {
        // The style is chosen from two inputs: the result type, and the field's own FieldDesign
        // flag read at the time each result arrives.
        return observable.M(result -> {
            ValidationResultType type = result.getResult();
            // On success the field returns to the style named by its flag, so its design is
            // restored once an earlier error clears.
            if (type instanceof success) {
                FieldDesign fieldDesignFlag = fieldView.getTextField().getFieldDesignFlag();
                switch (fieldDesignFlag) {
                    case normalStyle:
                        fieldView.getTextField().normalStyle();
                        break;
                    case nonBorderStyle:
                        fieldView.getTextField().nonBorderStyle();
                        break;
                    case nonBorderGreenTextStyle:
                        fieldView.getTextField().nonBorderGreenTextStyle();
                        break;
                    case nonBorderGreenBackgroundStyle:
                        fieldView.getTextField().nonBorderGreenBackgroundStyle();
                        break;
                    default:
                        break;
                }
            } else if (type instanceof failed) {
                FieldDesign fieldDesignFlag = fieldView.getTextField().getFieldDesignFlag();
                switch (fieldDesignFlag) {
                    case normalStyle:
                    case nonBorderGreenBackgroundStyle:
                        ValidationTextField.errorStyle$default(fieldView.getTextField(), false, 1, null);
                        break;
                    case nonBorderStyle:
                        fieldView.getTextField().nonBorderStyle();
                        break;
                    case nonBorderGreenTextStyle:
                        fieldView.getTextField().nonBorderGreenTextStyle();
                        break;
                    default:
                        break;
                }
            }
            // Runs for every result; if the type is neither success nor failed, no style changes
            // and getResultMessage then throws here.
            ValidationLabel textLabel = fieldView.getTextLabel();
            // The label receives the message on success as well as on failure.
            textLabel.errorMessage(getResultMessage(result));
        });
    }

    /**
     * FormのTextFieldとTextInputLayoutをバインドしてスタイルを適用する
     */
    public static final <T extends ValidationResult, U extends ValidationTextInputTextFieldView> c_2 bindInputValidation(
            e_2<T> observable,
            U fieldView
    ) {
        // Same rules as bindValidation, with the text input layout styled alongside the field in
        // each case.
        return observable.M(result -> {
            ValidationResultType type = result.getResult();
            if (type instanceof success) {
                FieldDesign fieldDesignFlag = fieldView.getTextField().getFieldDesignFlag();
                switch (fieldDesignFlag) {
                    case normalStyle:
                        fieldView.getTextField().normalStyle();
                        fieldView.getTextInputLayout().normalStyle();
                        break;
                    case nonBorderStyle:
                        fieldView.getTextField().nonBorderStyle();
                        fieldView.getTextInputLayout().normalStyle();
                        break;
                    case nonBorderGreenTextStyle:
                        fieldView.getTextField().nonBorderGreenTextStyle();
                        fieldView.getTextInputLayout().normalStyle();
                        break;
                    case nonBorderGreenBackgroundStyle:
                        fieldView.getTextField().nonBorderGreenBackgroundStyle();
                        // The green-background design is the only one whose layout gets
                        // normalGreenStyle on success; every other design sets the layout to
                        // normalStyle.
                        fieldView.getTextInputLayout().normalGreenStyle();
                        break;
                    default:
                        break;
                }
            } else if (type instanceof failed) {
                FieldDesign fieldDesignFlag = fieldView.getTextField().getFieldDesignFlag();
                switch (fieldDesignFlag) {
                    case normalStyle:
                    case nonBorderGreenBackgroundStyle:
                        // Only these two designs put both field and layout into error style; the
                        // other designs reset the layout to normalStyle even on failure.
                        ValidationTextInputField.errorStyle$default(fieldView.getTextField(), false, 1, null);
                        fieldView.getTextInputLayout().errorStyle();
                        break;
                    case nonBorderStyle:
                        fieldView.getTextField().nonBorderStyle();
                        fieldView.getTextInputLayout().normalStyle();
                        break;
                    case nonBorderGreenTextStyle:
                        fieldView.getTextField().nonBorderGreenTextStyle();
                        fieldView.getTextInputLayout().normalStyle();
                        break;
                    default:
                        break;
                }
            }
            ValidationLabel textLabel = fieldView.getTextLabel();
            textLabel.errorMessage(getResultMessage(result));
        });
    }

    /**
     * ValidatorのResultからメッセージを取り出す
     */
    public static final String getResultMessage(ValidationResult result) {
        // The type is read once for the checks and read again for each cast, so getResult must
        // return the same kind both times for the cast to hold.
        ValidationResultType type = result.getResult();
        String message;
        if (type instanceof success) {
            message = ((success) result.getResult()).getMessage();
        } else {
            // A type other than success or failed ends in an exception rather than a null or empty
            // message.
            if (!(type instanceof failed)) {
                throw new kotlin.o();
            }
            message = ((failed) result.getResult()).getMessage();
        }
        return message;
    }
}
