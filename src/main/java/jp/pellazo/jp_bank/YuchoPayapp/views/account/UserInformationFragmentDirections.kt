/*
 * Creates the single action back to the input method selection, writing all three keys again so
 * that screen can read them.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import androidx.navigation.NavDirections
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * Back from the user information form to the input method selection, with the same three values.
 */
object UserInformationFragmentDirections {
    /**
     * Email comes first here, unlike in the Args constructor.
     */
    @JvmStatic
    fun actionUserInformationFragmentToSelectInputMethodFragment(email: String?, loginId: String?, confirmCode: String?): NavDirections =
        AccountNavAction(R.id.action_userInformationFragment_to_selectInputMethodFragment,
            "loginId" to loginId, "email" to email, "confirmCode" to confirmCode)
}
