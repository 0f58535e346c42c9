/*
 * Forwards to BiometricHelper. Its callback type extends BiometricHelper's, so the same error
 * alerts apply, and authenticate passes straight through.
 */
package app.biometric

import androidx.fragment.app.Fragment

/**
 * The name the biometric settings screen uses for the same prompt: registering or changing the
 * fingerprint setting goes through BiometricHelper's prompt and error handling.
 */
object FingerprintHelper {

    open class BiometricCallback : BiometricHelper.BiometricCallback()

    fun authenticate(fragment: Fragment, callback: BiometricCallback) {
        BiometricHelper.authenticate(fragment, callback)
    }
}
