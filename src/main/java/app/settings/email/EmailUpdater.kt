/*
 * Maps typed mail addresses to validation results and an enabled flag, and sends an address change
 * request behind a loading view. The secondary constructor builds the two streams. sendConfirmCode
 * needs neither stream and takes the address as a plain string, so the caller decides whether to
 * check enabled before calling it.
 */
package app.settings.email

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
 * Validates a typed mail address for an enabled flag and asks the server to send a confirmation
 * code for a new address.
 */
class EmailUpdater() {

    /**
     * Left unset by the no-argument constructor, but sendConfirmCode still works then.
     */
    lateinit var email: Observable<ValidationResult>
    /**
     * Read it only on an instance built with the secondary constructor; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var enabled: Observable<Boolean>

    /**
     * Collects the subscription of every sendConfirmCode request.
     */
    private val disposables = CompositeDisposable()

    /**
     * The parameter shares the property's name, so this.email is the validated stream and the bare
     * email is the text stream.
     */
    constructor(email: Observable<String>) : this() {
        val validationService = AccountFieldValidator()
        // Must be set before enabled is built from it below.
        this.email = email
            .map { it ->
                validationService.validateMailAddress(it)
            }
            .share()
        // Emits one Boolean per validation result, with repeats included.
        this.enabled = this.email.map { email -> email.isValid }
    }

    /**
     * The address is sent as given; this method does not run validateMailAddress itself.
     */
    fun sendConfirmCode(email: String, completion: (() -> Unit)?) {
        // The address goes through updateEmailAddress, and nothing is stored locally on success,
        // unlike the login ID change.
        ApiService.updateEmailAddress(email)
            .singleWithLoadingView()
            .subscribe({
                           // completion may be null, and it is called only after the server
                           // reports success.
                           Logger.instance.debug("Send Code")
                           completion?.invoke()
                       }, { error ->
                           // A failure that is not a BankPayErrorResponse shows no alert, and
                           // completion is skipped on every failure.
                           (error as? BankPayErrorResponse)?.apply {
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            .addTo(disposables)
    }
}
