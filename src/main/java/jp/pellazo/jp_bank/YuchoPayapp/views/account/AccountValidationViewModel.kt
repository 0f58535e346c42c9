/*
 * Maps each input stream through AccountFieldValidator and combines the two results into a button
 * state. The two-argument constructor builds all three streams at once. share() lets the field
 * bindings and the combined stream reuse one upstream subscription per input.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid

/**
 * Derives per-field validation results and one enabled flag from the mail address and login ID
 * input streams.
 */
class AccountValidationViewModel {

    /**
     * Each emission comes from the plain mail check, so any failure shows the single generic mail
     * message.
     */
    lateinit var mailAddress: Observable<ValidationResult>
    /**
     * Uses validateLoginId's defaults: the login ID format message, with the length and character
     * check on.
     */
    lateinit var loginId: Observable<ValidationResult>
    /**
     * Nothing is emitted until both inputs have emitted at least once, and repeated equal values
     * are dropped.
     */
    lateinit var enabled: Observable<Boolean>

    /**
     * Leaves all three streams unset, so every getter throws until the matching setter has run.
     */
    constructor()

    /**
     * Both validation streams must be stored before the enabled stream is built. getMailAddress()
     * and getLoginId() throw while their fields are null.
     */
    constructor(mailAddress: Observable<String>, loginId: Observable<String>) : this() {
        val validationService = AccountFieldValidator()
        this.mailAddress = mailAddress
            .map { mailAddress ->
                validationService.validateMailAddress(mailAddress)
            }
            .share()
        this.loginId = loginId
            .map { loginId ->
                validationService.validateLoginId(loginId)
            }
            .share()
        // enabled is true only when the latest results for both fields are valid.
        this.enabled = Observables
            .combineLatest(this.mailAddress, this.loginId) { mailAddress1, loginId2 ->
                mailAddress1.isValid && loginId2.isValid
            }
            .distinctUntilChanged()
    }
}
