/*
 * Turns a stream of typed codes into validation results and a boolean derived from each result,
 * both built in the secondary constructor. share() lets the validation stream and enabled use one
 * upstream subscription while anything is subscribed, so each typed value is validated once rather
 * than once per subscriber.
 */
package app.usagelimit

import io.reactivex.Observable
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

/**
 * Holds the IVR code checked by AccountFieldValidator and an enabled flag computed from each
 * validation result.
 */
class IvrCodeViewModel() {

    /**
     * Left unset by the no-argument constructor, so reading either stream throws until it is set.
     */
    lateinit var ivrCode: Observable<ValidationResult>

    /**
     * Emits isValid of each validation result; only the String constructor sets it.
     */
    lateinit var enabled: Observable<Boolean>

    constructor(ivrCode: Observable<String>) : this() {
        val validationService = AccountFieldValidator()
        this.ivrCode = ivrCode
            .map { it ->
                // The IVR code is checked with the five-digit rule.
                validationService.validateFiveDigitCode(it)
            }
            .share()
        // Built from ivrCode, so it must be set first or this throws.
        this.enabled = this.ivrCode.map { ivrCode -> ivrCode.isValid }
    }
}
