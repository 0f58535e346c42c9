/*
 * Turns the PIN and repeat text streams into validation results and an enabled flag. Each PIN
 * value is checked by validatePin, and each repeat value is checked by validateRePin against the
 * latest PIN, so typing in either field rechecks the repeat. The flag emits nothing until both
 * fields have produced at least one value.
 */
package app.login.sms

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

/**
 * Validates the new PIN and its repeat on the SMS PIN reset screen, with the same PIN rules the
 * account form uses, and derives whether the PIN may be sent.
 */
class NewPinInputViewModel(pin: Observable<String>, rePin: Observable<String>) {

    private val validationService = AccountFieldValidator()

    /**
     * share() lets the field label and the enabled flag read one mapped stream, so each PIN value
     * is validated once rather than once per subscriber.
     */
    private val pinResult: Observable<ValidationResult> =
        pin.map { validationService.validatePin(it) }.share()

    // The PIN stream starts with an empty value so the repeat is checked before a PIN is typed.
    private val rePinResult: Observable<ValidationResult> =
        Observables.combineLatest(rePin, pin.startWith(""))
            .map { validationService.validateRePin(it.first, it.second) }
            .share()

    /** True only while both the PIN and its repeat are valid. */
    val enabled: Observable<Boolean> =
        Observables.combineLatest(pinResult, rePinResult) { first, second -> first.isValid && second.isValid }
            .distinctUntilChanged()

    /**
     * The PIN field's results, from the same shared stream the enabled flag combines.
     */
    fun firstFieldResult(): Observable<ValidationResult> = pinResult

    /**
     * The repeat field's results; each is checked against the empty starting value until the PIN
     * stream emits.
     */
    fun secondFieldResult(): Observable<ValidationResult> = rePinResult
}
