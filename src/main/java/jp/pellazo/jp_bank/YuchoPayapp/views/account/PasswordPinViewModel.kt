/*
 * Validates the password, PIN and re-entered PIN streams with AccountFieldValidator, and folds the
 * three results into one enabled flag. The three-argument constructor builds every stream.
 * passwordValidation and pinValidation are shared, so the field bindings and the combined flag do
 * not each run the validation again. The confirmation is checked again whenever either the
 * confirmation or the PIN changes.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid

/**
 * Derives one validation stream per field, plus a single enabled flag, from the password, PIN and
 * PIN-confirmation input streams.
 */
class PasswordPinViewModel {

    /**
     * The no-arg constructor leaves every field unset. These getters are meant for use after the
     * three-argument constructor or the setters have filled them.
     */
    lateinit var enabled: Observable<Boolean>
    /**
     * Emits one result per password emission, under the rule of 8 to 64 printable ASCII characters
     * with at least one letter and one digit.
     */
    lateinit var passwordValidation: Observable<ValidationResult>
    lateinit var pinValidation: Observable<ValidationResult>
    lateinit var rePinValidation: Observable<ValidationResult>

    constructor()

    /**
     * Subscribing to rePinValidation also subscribes to pinNumber directly, separately from the
     * shared pinValidation.
     */
    constructor(password: Observable<String>, pinNumber: Observable<String>, rePinNumber: Observable<String>) : this() {
        // One validator instance is shared by all three mapping lambdas.
        val validationService = AccountFieldValidator()

        this.passwordValidation = password
            .map {
                validationService.validatePassword(it)
            }
            .share()

        this.pinValidation = pinNumber
            .map {
                validationService.validatePin(it)
            }
            .share()

        // The confirmation is validated against the latest PIN. The PIN side starts from an empty
        // string, so a confirmation entered before any PIN is checked as validateRePin("1234",
        // "").
        // The first element is the confirmation and the second the PIN, matching validateRePin's
        // parameter order.
        this.rePinValidation = Observables.combineLatest(rePinNumber, pinNumber.startWith("")).map {
            // For example, PIN "123456" and confirmation "123456" pass. A later PIN of "123457"
            // runs this again with the old confirmation and yields the mismatch message.
            validationService.validateRePin(it.first, it.second)
        }
            .share()

        // The password and PIN results combine into one flag that is true only when both are
        // valid.
        val passPinResult = Observables
            .combineLatest(this.passwordValidation, this.pinValidation) { passResult, pinResult ->
                passResult.isValid && pinResult.isValid
            }
            .distinctUntilChanged()
        // There is no distinctUntilChanged here; the final combination drops the repeats.
        val rePinResult = this.rePinValidation.map { rePinNumber -> rePinNumber.isValid }

        // enabled is true only when password, PIN and confirmation are all valid. It emits only
        // after both sides have produced a value, and consecutive repeats are dropped.
        this.enabled = Observables
            .combineLatest(
                    passPinResult,
                    rePinResult
                          ) { passPinResult,
                              rePinResult ->
                passPinResult && rePinResult
            }
            .distinctUntilChanged()
    }
}
