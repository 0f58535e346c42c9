package jp.pellazo.jp_bank.YuchoPayapp.constants

import app.context.localizable as getString2
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * Messages are read once, when the enum is first used; null marks cases that carry no message.
 */
enum class BiometricErrorMessage(val rawValue: String?) {
    errorCanceled(null), // Biometrics is canceled
    errorHwNotPresent(getString2(R.string.msg1023)), // This device does not have a fingerprint sensor.
    errorHwUnavailable(getString2(R.string.msg1024)), // Biometrics is currently unavailable.
    errorLockout(getString2(R.string.msg1025)),
    errorLockoutPermanent(getString2(R.string.msg1026)),
    errorNegativeButton(null), // User selected on the negative button
    errorNoBiometrics(getString2(R.string.msg1027)), // You do not have any registered fingerprints.
    errorNoSpace(null), // File space for temporary storing during biometric processing is full.
    errorTimeout(getString2(R.string.msg1028)), // Authentication timed out.
    errorUnableToProcess(getString2(R.string.msg1031)),
    errorUserCanceled(null), // User canceled authentication.
    errorVendor(getString2(R.string.msg1032)),
}
