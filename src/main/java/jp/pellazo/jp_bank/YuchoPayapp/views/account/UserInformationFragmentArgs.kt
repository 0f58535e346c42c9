/*
 * Rebuilds the user information screen's loginId, email and confirmCode from its arguments Bundle;
 * each is read with requireArgument, which throws on an absent key and may return null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle

/**
 * Arguments of the user information screen: the action from the input method selection
 * writes loginId, email and confirmCode.
 */
class UserInformationFragmentArgs(val loginId: String?, val email: String?, val confirmCode: String?) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserInformationFragmentArgs = UserInformationFragmentArgs(
            bundle.requireArgument("loginId"), bundle.requireArgument("email"), bundle.requireArgument("confirmCode"))
    }
}
