/*
 * Maps each verification code text to a success or a localized failure result, and derives the
 * enabled flag from those same shared results, so each text is validated once for both outputs.
 */
package app.login.sms

import app.context.localizable
import io.reactivex.Observable
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.failed
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.constants.success

/**
 * Checks the 4-digit code sent by SMS. The code fields cap the input at 4 characters, so a code
 * is valid when it is exactly 4 digits.
 */
class VerificationCodeValidation(private val code: Observable<String>) {

    private val codeLength = Constants.MAX_LENGTH_VERIFICATION_CODE

    private val results: Observable<ValidationResult> = code.map { validate(it) }.share()

    /**
     * Every character must be an ASCII 0 to 9 and the length must equal codeLength, so "12a4", a
     * short code and full-width digits all fail.
     */
    private fun validate(code: String): ValidationResult =
        if (code.length == codeLength && code.all { it in '0'..'9' }) {
            ValidationResult(success(""))
        } else {
            // The failure message is looked up again on every failing value.
            ValidationResult(failed(localizable(R.string.login_verification_code_error)))
        }

    /** One result per text value, for the field's style and label. */
    fun validationResults(): Observable<ValidationResult> = results

    /** Whether the current code may be sent. */
    fun enabledChanges(): Observable<Boolean> = results.map { it.isValid }
}
