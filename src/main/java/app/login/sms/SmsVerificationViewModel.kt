/*
 * Holds the state of the SMS login and PIN-reset flow and runs its API calls. Each call shows a
 * loading view. On success it either stores a value for the next step and pushes the next
 * fragment, or it invokes a completion. On a BankPayErrorResponse, most calls show an alert with
 * its detail message, while login passes the error to its completion; other error types produce no
 * feedback. The order follows the stored fields: login opens SmsCodeSendFragment;
 * sendPhoneAuthCode uses userPhoneNum and stores authNo; checkPhoneAuthCode2 uses authNo and
 * stores authCode; resetPin sends all three values.
 */
package app.login.sms

import androidx.lifecycle.ViewModel
import app.context.getRootActivity
import app.util.setLockRemainNumber
import app.util.setPin
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.getMyNumberPointStatus
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager

class SmsVerificationViewModel: ViewModel() {
    var userPhoneNum = ""
    var authNo = ""
    var authCode = ""

    private val disposeBag = CompositeDisposable()

    /**
     * Keeps the first three and last three characters and replaces each character in between with
     * x; for example, 09012345678 (11 characters) becomes 090xxxxx678. userPhoneNum must hold at
     * least three characters, or substring throws.
     */
    val maskedPhoneNumber: String
        get() {
            var masked = userPhoneNum.substring(0, 3)

            for (i in 0 until (userPhoneNum.length - 6)) {
                masked += "x"
            }

            masked += userPhoneNum.substring(userPhoneNum.length - 3)

            return masked
        }

    fun fetchUserPhone(completion: (String) -> Unit) {
        ApiService
            .getUserInformation()
            .withLoadingView()
            .subscribe({
                // Completion runs only when the response carries a non-null phone; otherwise
                // userPhoneNum keeps its previous value and the caller is not notified.
                it.data.phone?.also { phone ->
                    userPhoneNum = phone
                    completion(phone)
                }
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    getRootActivity().showAlert(message = error_detail_message)
                }
            })
            .addTo(disposeBag)
    }

    fun sendPhoneAuthCode() {
        ApiService
            .publishPhoneAuthCode(userPhoneNum)
            .withLoadingView()
            .subscribe({
                // The server-issued authNo must be kept because both checkPhoneAuthCode2 and
                // resetPin send it.
                authNo = it.data.auth_no
                getRootActivity().setContainerOnMe(SmsVerificationCodeFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    getRootActivity().showAlert(message = error_detail_message)
                }
            })
            .addTo(disposeBag)
    }

    fun checkPhoneAuthCode2(authCode: String) {
        ApiService
            .checkPhoneAuthCode(authNo, authCode)
            .withLoadingView()
            .subscribe({
                // The code is stored only after the server has accepted it, so resetPin never
                // sends an unverified code.
                this.authCode = authCode
                getRootActivity().setContainerOnMe(SmsNewPinFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    getRootActivity().showAlert(message = error_detail_message)
                }
            })
            .addTo(disposeBag)
    }

    fun resetPin(changePin: String, completion: () -> Unit) {
        ApiService
            .resetPhoneAuthPin(authNo, authCode, changePin)
            .withLoadingView()
            .subscribe({
                // The new PIN is saved locally only after the server reset succeeds, and only then
                // does completion let the fragment show its alert.
                KeystoreCrypto().setPin(changePin)
                completion()
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    getRootActivity().showAlert(message = error_detail_message)
                }
            })
            .addTo(disposeBag)
    }

    /**
     * Clears only the phone number and authNo; authCode keeps its value.
     */
    fun clearPhoneData() {
        userPhoneNum = ""
        authNo = ""
    }

    /**
     * On success, two follow-up requests are fired whose results and errors are ignored. The
     * optional point-status fetch and the reset of the lock counter run next, then
     * SmsCodeSendFragment is pushed and completion receives true with no error. Failures report
     * false with the error only for BankPayErrorResponse; any other error never calls completion.
     */
    fun login(loginId: String, password: String, completion: (Pair<Boolean, BankPayErrorResponse?>) -> Unit) {
        ApiService
            .login(loginId, password)
            .withLoadingView()
            .subscribe({
                // Link the Popinfo ID
                ApiService.putPopinfoId().subscribe({}, {}).addTo(disposeBag)

                // Link the device ID
                ApiService.registerDevice().subscribe({}, {}).addTo(disposeBag)

                // The point-status fetch runs only while the remote-config flag is true.
                if (RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigBoolean.IsMyNumberPointPromotionVisible)) {
                    getRootActivity().getMyNumberPointStatus()
                }

                // Reset the remaining authentication attempts
                KeystoreCrypto().setLockRemainNumber(Constants.lockAttemptMaxNumber)

                // The next screen is pushed before completion runs, so the caller's handler sees
                // the navigation already underway.
                getRootActivity().setContainerOnMe(SmsCodeSendFragment(), R.anim.slide_in_right, R.anim.slide_out_left)

                completion(true to null)
            }, {
                (it as? BankPayErrorResponse)?.apply {
                    completion(false to this)
                }
            })
            .addTo(disposeBag)
    }
}
