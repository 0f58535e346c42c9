/*
 * Supplies the argument-free navigation action from the verification code input to the login ID
 * display.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * The one action out of the code input screen of the login ID graph. It carries no arguments;
 * the fetched login ID stays in LoginRetrieveViewModel.
 */
object VerificationCodeToLoginIdDirections {
    /**
     * Each call builds a new ActionOnlyNavDirections with an empty arguments Bundle.
     */
    fun actionVerificationCodeInputFragmentToLoginIdDisplayFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_verificationCodeInputFragment_to_loginIdDisplayFragment)
}
