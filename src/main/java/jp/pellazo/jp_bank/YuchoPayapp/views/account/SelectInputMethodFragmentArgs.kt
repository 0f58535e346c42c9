/*
 * Reads loginId, email and confirmCode from a Bundle through requireArgument, so an absent key
 * throws IllegalArgumentException and a key stored as null gives a null property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle

/**
 * Arguments of the input method selection screen (also read by the counter-tablet QR screen): the
 * actions toward them write loginId, email and confirmCode.
 */
class SelectInputMethodFragmentArgs(val loginId: String?, val email: String?, val confirmCode: String?) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectInputMethodFragmentArgs = SelectInputMethodFragmentArgs(
            bundle.requireArgument("loginId"), bundle.requireArgument("email"), bundle.requireArgument("confirmCode"))
    }
}
