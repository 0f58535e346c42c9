/*
 * Maps typed passwords to validation results and an enabled flag, and sends a password change to
 * the server behind a loading view. The secondary constructor builds both streams, while the
 * no-argument constructor leaves them unset; updatePassword works either way. On success
 * completion runs, and on a BankPayErrorResponse an alert shows its detail message.
 */
package app.password.ui

import app.context.Logger
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

/**
 * Validates a new password for an enabled flag and sends the change through the same
 * updateSecurityPin call that the PIN change uses.
 */
class PasswordUpdater() {
    /**
     * Set only by the secondary constructor; reading it on an instance built without arguments
     * throws UninitializedPropertyAccessException.
     */
    lateinit var newPassword: Observable<ValidationResult>
    /**
     * One Boolean per validation result, repeats included, since nothing filters unchanged values.
     */
    lateinit var enabled: Observable<Boolean>

    /**
     * Collects the subscription of every updatePassword request.
     */
    private val disposables = CompositeDisposable()

    /**
     * The parameter shares the property's name, so this.newPassword is the validated stream and
     * the bare name is the incoming text stream.
     */
    constructor(newPassword: Observable<String>) : this() {
        val validationService = AccountFieldValidator()
        // Must be set before enabled is built from it below.
        this.newPassword = newPassword
            .map { it ->
                validationService.validatePassword(it)
            }
            .share()
        this.enabled = this.newPassword.map { newPassword -> newPassword.isValid }
    }

    /**
     * Does not consult enabled, so the request is sent whatever the validation state of newPassword.
     */
    fun updatePassword(currentPin: String, newPassword: String, completion: (() -> Unit)?) {
        // The new password goes in the third argument and the second is left empty; SecurityUpdater
        // uses the reverse, so swapping them would send the password as a new PIN.
        ApiService.updateSecurityPin(currentPin, "", newPassword)
            .singleWithLoadingView()
            .subscribe({
                           Logger.instance.debug("UpdatePassword Done")
                           completion?.invoke()
                       }, { error ->
                           // Only a BankPayErrorResponse shows an alert, and completion is never
                           // called on failure.
                           (error as? BankPayErrorResponse)?.apply {
                               // The alert shows the server's detail message as given in the
                               // response.
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            .addTo(disposables)
    }
}
