/*
 * isFingerprintAvailable asks BiometricManager whether a weak-class biometric can be used now.
 * authenticate builds the prompt texts from string resources and shows BiometricPrompt on the main
 * executor. Callers pass a BiometricCallback, whose error handling turns error codes into alerts
 * through errorMessage. What happens on a successful or failed match is left to the subclass.
 */
package app.biometric

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.context.localizable
import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.BiometricErrorMessage

/**
 * Fingerprint unlock through androidx.biometric. The sensor and the matching are the device's;
 * this only asks whether it can be used and shows the system prompt.
 */
object BiometricHelper {

    /**
     * True when the device has a fingerprint sensor (or another biometric) with at least one
     * enrolled finger, so the prompt can be shown.
     */
    fun isFingerprintAvailable(): Boolean =
        BiometricManager.from(rootContext)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Shows the system prompt over the given fragment. Results reach the callback on the main
     * thread.
     */
    fun authenticate(fragment: Fragment, callback: BiometricCallback) {
        val executor = ContextCompat.getMainExecutor(rootContext)
        // BiometricPrompt needs a negative button text when device credentials are not allowed,
        // and build() throws without it.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(localizable(R.string.login_biometric_prompt_title))
            .setDescription(localizable(R.string.login_biometric_prompt_description))
            .setNegativeButtonText(localizable(R.string.login_biometric_prompt_cancel))
            .build()
        // A new prompt is created on every call and is tied to the given fragment's lifecycle.
        BiometricPrompt(fragment, executor, callback).authenticate(promptInfo)
    }

    /**
     * Base callback. An error shows its message from BiometricErrorMessage; cancels by the user
     * or the system carry no message and show nothing.
     */
    open class BiometricCallback : BiometricPrompt.AuthenticationCallback() {
        /**
         * A subclass that overrides this must call super to keep the alert.
         */
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Codes missing from errorMessage, and entries whose rawValue is null, show nothing.
            // runOnUiThread keeps the alert on the UI thread; on the main executor that
            // authenticate uses, the alert is shown at once.
            errorMessage(errorCode)?.rawValue?.let { message ->
                rootContext.runOnUiThread { rootContext.showAlert(message = message) }
            }
        }
    }

    /**
     * Maps each listed BiometricPrompt error constant to its message entry. The mapping is
     * private, so a subclass can change what is shown only by overriding onAuthenticationError.
     */
    private fun errorMessage(errorCode: Int): BiometricErrorMessage? = when (errorCode) {
        BiometricPrompt.ERROR_CANCELED -> BiometricErrorMessage.errorCanceled
        BiometricPrompt.ERROR_HW_NOT_PRESENT -> BiometricErrorMessage.errorHwNotPresent
        BiometricPrompt.ERROR_HW_UNAVAILABLE -> BiometricErrorMessage.errorHwUnavailable
        BiometricPrompt.ERROR_LOCKOUT -> BiometricErrorMessage.errorLockout
        BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> BiometricErrorMessage.errorLockoutPermanent
        BiometricPrompt.ERROR_NEGATIVE_BUTTON -> BiometricErrorMessage.errorNegativeButton
        BiometricPrompt.ERROR_NO_BIOMETRICS -> BiometricErrorMessage.errorNoBiometrics
        BiometricPrompt.ERROR_NO_SPACE -> BiometricErrorMessage.errorNoSpace
        BiometricPrompt.ERROR_TIMEOUT -> BiometricErrorMessage.errorTimeout
        BiometricPrompt.ERROR_UNABLE_TO_PROCESS -> BiometricErrorMessage.errorUnableToProcess
        BiometricPrompt.ERROR_USER_CANCELED -> BiometricErrorMessage.errorUserCanceled
        BiometricPrompt.ERROR_VENDOR -> BiometricErrorMessage.errorVendor
        else -> null
    }
}
