/*
 * Builds the NavDirections that leave the confirmation code screen, each as an AccountNavAction
 * whose keys match what the target screen reads.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import androidx.navigation.NavDirections
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * Actions that leave the confirmation code screen: back to the mail address screen, or on to the
 * input method selection once the code is accepted.
 */
object ConfirmationCodeFragmentDirections {
    @JvmStatic
    fun actionConfirmationCodeFragmentToMailAddressFragment(loginId: String?, email: String?): NavDirections =
        AccountNavAction(R.id.action_confirmationCodeFragment_to_mailAddressFragment, "loginId" to loginId, "email" to email)

    @JvmStatic
    fun actionConfirmationCodeFragmentToSelectInputMethodFragment(email: String?, loginId: String?, confirmCode: String?): NavDirections =
        AccountNavAction(R.id.action_confirmationCodeFragment_to_selectInputMethodFragment,
            "loginId" to loginId, "email" to email, "confirmCode" to confirmCode)
}
