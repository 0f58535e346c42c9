/*
 * Calls the phone auth code request and then the login ID check, and stores what each returns on
 * this shared instance. requestPhoneAuthCode must succeed before fetchLoginId is called, because
 * fetchLoginId sends the authNo and phoneAuthTranCode that the first call stored. clearAuthData
 * resets all three fields for a new attempt. An error that is a BankPayErrorResponse shows the
 * server's detail message in an alert.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import androidx.lifecycle.ViewModel
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.models.request.phoneAuthCode.PhoneAuthType
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Holds state across the login ID retrieval screens. The three screens take it from rootContext's
 * provider, so authNo and phoneAuthTranCode from the code request reach the code screen, and the
 * login ID fetched there reaches the display screen.
 */
class LoginRetrieveViewModel : ViewModel() {
    /**
     * Null until requestPhoneAuthCode succeeds; fetchLoginId sends it unchanged, even when it is
     * null.
     */
    var authNo: String? = null
    var phoneAuthTranCode: String? = null
    /**
     * Empty until fetchLoginId succeeds.
     */
    var loginId = ""

    private val disposeBag = CompositeDisposable()

    /**
     * Sends an SMS code to the phone of the user matching phone, kana names and birthday. The
     * completion runs only on success; an error shows the server's message.
     */
    fun requestPhoneAuthCode(phone: String, firstNameKana: String, lastNameKana: String, birthday: String, completion: () -> Unit) {
        // The code is always requested by SMS.
        ApiService.requestPhoneAuthCode(phone, PhoneAuthType.SMS, firstNameKana, lastNameKana, birthday)
            .singleWithLoadingView()
            .subscribe({
                // Kept for the code check on the next screen.
                authNo = it.data.auth_no
                phoneAuthTranCode = it.data.phone_auth_tran_code
                completion()
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    rootContext.showAlert(message = error_detail_message)
                }
            })
            .addTo(disposeBag)
    }

    /**
     * Checks the entered code and, when the server accepts it, keeps the returned login ID and
     * runs the completion.
     */
    fun fetchLoginId(authCode: String, completion: () -> Unit) {
        ApiService.loginIdPhoneAuth(authNo, authCode, phoneAuthTranCode)
            .singleWithLoadingView()
            .subscribe({
                // Replaces any earlier login ID, and authNo and phoneAuthTranCode are kept.
                loginId = it.data.login_id
                completion()
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    rootContext.showAlert(message = error_detail_message)
                }
            })
            .addTo(disposeBag)
    }

    /**
     * Drops the request data and the fetched login ID, so a new retrieval starts clean.
     */
    fun clearAuthData() {
        authNo = null
        phoneAuthTranCode = null
        loginId = ""
    }
}
