/*
 * Sends the user-leave request to the server and, only after it succeeds, wipes stored credentials
 * and settings, resets the badge and notification, then calls the caller's completion.
 * reasonMessages maps fixed two-digit codes to localized texts, and reasonCodeFor reverses that
 * lookup, so the caller passes only the displayed text and the request carries both the code and
 * the text. A failure of type BankPayErrorResponse shows the server's detail message in an alert.
 * Any other error ends without any visible result. Local data is never cleared when the request
 * fails.
 */
package app.account.delete

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.ViewModel
import app.context.localizable as getString2
import app.context.rootContext
import app.util.setAuthForPublishCpmCode
import app.util.setBiometricsEnable
import app.util.setCltToken
import app.util.setCrashLog
import app.util.setDidShowBiometricAlert
import app.util.setDidShowReauthAlert
import app.util.setFidoAuthenticationParameters
import app.util.setIsMadotabUser
import app.util.setLockRemainNumber
import app.util.setLoginId
import app.util.setMyNumberPointStatus
import app.util.setPin
import app.util.setUsePointStatus
import app.util.setUsrToken
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import me.leolin.shortcutbadger.ShortcutBadger

class DeleteAccountViewModel : ViewModel() {


    /**
     * Holds the leave-request subscription.
     */
    private val disposables = CompositeDisposable()

    /**
     * Builds a new map on every call, reading the localized strings at that moment. mapOf keeps
     * insertion order (01 to 05, then 99), so reasonCodeFor checks entries in that order.
     */
    fun reasonMessages(): Map<String, String> {
        return mapOf("01" to getString2(R.string.msg1191),
                "02" to getString2(R.string.msg1192),
                "03" to getString2(R.string.msg1193),
                "04" to getString2(R.string.msg1194),
                "05" to getString2(R.string.msg1195),
                "99" to getString2(R.string.msg151))
    }

    // Finds the reason code whose message matches; empty if none does
    private fun reasonCodeFor(reasonMessage: String): String {
        // Example: if the selected text equals the msg1193 string, the loop matches on the third
        // entry and returns "03".
        for ((code, msg) in reasonMessages()) {
            if (msg == reasonMessage) {
                return code
            }
        }
        return ""
    }

    fun userLeave(selectedReasonText: String, completion: (() -> Unit)?) {
        // The code from reasonCodeFor and the raw text are sent together; an empty code is still
        // sent if the text matched nothing.
        ApiService
                .sendUserLeaved(reasonCodeFor(selectedReasonText), selectedReasonText)
                .withLoadingView()
                .subscribe({ _: VoidResponse ->
                    // On success, clear the parameters stored on the device
                    this.clearAccountData()
                    // Runs only after the stored data has been cleared; completion may be null, in
                    // which case nothing further happens.
                    this.resetAppState()
                    completion?.invoke()

                }, { e: Throwable ->
                    if (e is BankPayErrorResponse) {
                        rootContext.showAlert(
                                message = e.error_detail_message
                        )
                    }

                })
                .addTo(disposables)

    }

    private fun clearAccountData() {
        // A fresh KeystoreCrypto is created each time; the tokens, login id and PIN are set to
        // null, and the lock counter is set back to Constants.lockAttemptMaxNumber.
        val cryptor = KeystoreCrypto()
        cryptor.setCltToken(null)
        cryptor.setUsrToken(null)
        cryptor.setLoginId(null)
        cryptor.setPin(null)
        cryptor.setLockRemainNumber(Constants.lockAttemptMaxNumber)
        // The settings kept through rootContext are reset to fixed values; authForPublishCpmCode
        // is set to true, while the other flags are set to false.
        rootContext.setBiometricsEnable(false)
        rootContext.setCrashLog("")
        rootContext.setDidShowBiometricAlert(false)
        rootContext.setDidShowReauthAlert(false)
        rootContext.setAuthForPublishCpmCode(true)
        rootContext.setMyNumberPointStatus(null)
        rootContext.setUsePointStatus(false)
        rootContext.setIsMadotabUser(false)
        // FIDO parameters are replaced with an instance built from zeros, not with null.
        rootContext.setFidoAuthenticationParameters(FidoAuthenticationParameters(0L, 0L, 0L, 0, 0))
    }

    private fun resetAppState() {
        // Sets the launcher badge count to zero through ShortcutBadger.
        ShortcutBadger.applyCount(rootContext, 0)
        // Assigns normalStart only when launchMode is null; an existing mode is kept.
        RootActivity.launchMode = RootActivity.launchMode ?: RootActivity.LaunchMode.normalStart

        val notificationManager = rootContext.getSystemService(
                Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Cancels only the notification with id 0; other notifications stay.
        notificationManager.cancel(0)


    }
}
