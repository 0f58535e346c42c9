/*
 * Supplies the argument-free navigation action from the user information input to the verification
 * code input.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * The one action out of the user information screen of the login ID graph. It carries no
 * arguments; the request data stays in LoginRetrieveViewModel.
 */
object UserInfoToVerificationCodeDirections {
    fun actionUserInfomationInputFragmentToVerificationCodeInputFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInfomationInputFragment_to_verificationCodeInputFragment)
}
