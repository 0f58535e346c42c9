/*
 * Reads the confirmation code screen's three string arguments from a Bundle by key; an absent key
 * throws IllegalArgumentException, while a key stored as null gives a null property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle

/**
 * Arguments of the confirmation code screen: the sign-up graph and the change-mail flow both
 * write loginId, email and confirmCode.
 */
class ConfirmationCodeFragmentArgs(val loginId: String?, val email: String?, val confirmCode: String?) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfirmationCodeFragmentArgs = ConfirmationCodeFragmentArgs(
            bundle.requireArgument("loginId"), bundle.requireArgument("email"), bundle.requireArgument("confirmCode"))
    }
}
