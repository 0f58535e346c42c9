/*
 * Validates a typed login ID for an enabled flag and, when an update request succeeds, stores the
 * new ID locally with KeystoreCrypto. The secondary constructor builds the two streams from the
 * text input; updateLoginId takes the pin and the new ID as strings and does not read those
 * streams. On success the order is log, store the ID, then call completion, so completion can rely
 * on the stored ID already being the new one.
 */
package app.settings.loginid

import app.context.Logger
import app.context.localizable
import app.context.rootContext
import app.util.setLoginId
import app.util.singleWithLoadingView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

/**
 * Pairs a live validation of a typed login ID with an enabled flag, and sends a login ID change to
 * the server.
 */
class LoginIdUpdater() {
    /**
     * Objects built with the no-argument constructor never set these, so only updateLoginId is
     * usable on them.
     */
    lateinit var loginId: Observable<ValidationResult>
    /**
     * Not shared and not filtered for repeats, so each subscriber gets one Boolean per validation
     * result.
     */
    lateinit var enabled: Observable<Boolean>
    /**
     * Collects the subscription of every updateLoginId request.
     */
    private val disposables = CompositeDisposable()

    /**
     * The parameter shares the property's name, so this.loginId is the validated stream and the
     * bare loginId is the text stream.
     */
    constructor(loginId: Observable<String>) : this() {
        val validationService = AccountFieldValidator()
        // Each emitted text is checked with the msg103 string passed as this field's message.
        this.loginId = loginId
            .map { it ->
                validationService.validateLoginId(it, localizable(R.string.msg103))
            }
            .share()
        // enabled comes from the same validation results, so it is true only while isValid
        // accepts the current input.
        this.enabled = this.loginId.map { loginId -> loginId.isValid }
    }

    /**
     * newLoginId is sent as given, without running validateLoginId, so checking enabled first is
     * left to the caller.
     */
    fun updateLoginId(pin: String, newLoginId: String, completion: (() -> Unit)?) {
        // The request runs behind a loading view, and completion runs only on success, never on
        // failure.
        ApiService.updateLoginId(pin, newLoginId)
            .singleWithLoadingView()
            .subscribe({
                           Logger.instance.debug("Update Done")
                           // The new ID is written to local storage only after the server accepts
                           // it, so a failed request leaves the stored ID unchanged.
                           KeystoreCrypto().setLoginId(newLoginId)
                           // completion may be null, and it runs only after setLoginId has
                           // returned.
                           completion?.invoke()
                       }, { error ->
                           // Only a BankPayErrorResponse shows an alert, with the server's detail
                           // message; any other error ends here with nothing shown.
                           (error as? BankPayErrorResponse)?.apply {
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            // The subscription is kept in this instance's disposables.
            .addTo(disposables)
    }
}
