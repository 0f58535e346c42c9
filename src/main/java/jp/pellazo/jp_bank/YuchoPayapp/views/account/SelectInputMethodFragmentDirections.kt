/*
 * Builds the three NavDirections that leave the input method selection screen. Each is an
 * AccountNavAction that writes loginId, email and confirmCode under those key names, so the
 * targets' requireArgument reads find all three.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import androidx.navigation.NavDirections
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * Actions that leave the input method selection screen. Each carries the same three values.
 */
object SelectInputMethodFragmentDirections {
    @JvmStatic
    fun actionSelectInputMethodFragmentToMadotabQrReadFragment(email: String?, loginId: String?, confirmCode: String?): NavDirections =
        AccountNavAction(R.id.action_selectInputMethodFragment_to_madotabQrReadFragment,
            "loginId" to loginId, "email" to email, "confirmCode" to confirmCode)

    @JvmStatic
    fun actionSelectInputMethodFragmentToUserInformationFragment(email: String?, loginId: String?, confirmCode: String?): NavDirections =
        AccountNavAction(R.id.action_selectInputMethodFragment_to_userInformationFragment,
            "loginId" to loginId, "email" to email, "confirmCode" to confirmCode)

    @JvmStatic
    fun actionSelectInputMethodFragmentToConfirmationCodeFragment(email: String?, loginId: String?, confirmCode: String?): NavDirections =
        AccountNavAction(R.id.action_selectInputMethodFragment_to_confirmationCodeFragment,
            "loginId" to loginId, "email" to email, "confirmCode" to confirmCode)
}
