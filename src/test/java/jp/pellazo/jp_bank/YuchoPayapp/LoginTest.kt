/*
 * Tests of sign-in and recovery: login by ID and password, by partner wallet code and by
 * change-device code. They also cover unlocking an expired session with the PIN or a fingerprint,
 * PIN failures up to the lock, logout, and resetting the PIN, login ID or password through codes
 * sent by SMS or mail. Helpers reach the EditText inside the custom validation views, type into it
 * the way a keyboard would, feed digits to the hidden input behind code boxes, and answer alerts
 * whose message matches exactly. Assertions read server.state (calls, sessions, user fields, and
 * sentCodes keyed by phone, address or purpose) and the user token in KeystoreCrypto.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricFragment
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import app.auth.changedevice.ByMailCodeIssueFragment
import app.auth.changedevice.ByMailCompletionFragment
import app.auth.changedevice.ChangeDeviceFragment
import app.lock.AppLockFragment
import app.login.LoginFragment
import app.login.LoginWalletFragment
import app.login.StartFragment
import app.login.sms.SmsCodeSendFragment
import app.login.sms.SmsLoginFragment
import app.login.sms.SmsNewPinFragment
import app.login.sms.SmsVerificationCodeFragment
import app.pin.PinFragment
import app.ui.dialog.CustomDialog
import app.util.getUsrToken
import app.util.setBiometricsEnable
import app.util.setDeviceToken
import app.util.setPin
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve.LoginIdDisplayFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve.UserInfomationInputFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve.VerificationCodeInputFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.password.NewPasswordFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.password.PasswordConfirmationCodeFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.password.PasswordMailAddressFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import paymentapi.State
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    /**
     * The getter reads the record again on every use, so later checks see values the server has
     * changed since.
     */
    private val hanako get() = server.state.userByLoginId("hanako01")!!

    /**
     * Both validation views are unwrapped to their textField. Any other view must itself be an
     * EditText, or the cast throws.
     */
    private fun Fragment.field(id: Int): EditText = view!!.findViewById<View>(id).let {
        (it as? ValidationTextFieldView)?.textField ?: (it as? ValidationTextInputTextFieldView)?.textField ?: it as EditText
    }

    /** Types as a keyboard does: focus in, the text into the field's own buffer, focus out. */
    private fun Fragment.type(vararg values: Pair<Int, String>) = values.forEach { (id, text) ->
        field(id).apply { requestFocus(); editableText.append(text); clearFocus() }
        // idle() runs once per field, after its focus has left.
        idle()
    }

    private fun Fragment.tap(id: Int) = click(view!!.findViewById<View>(id))

    /** Digits one by one into the hidden input behind the code or PIN boxes. */
    private fun Fragment.enter(digits: String) = digits.forEach { view!!.findViewById<EditText>(R.id.dummy_input).append(it.toString()); idle() }

    /**
     * Moves every digit up by one, wrapping 9 to 0, so "1234" becomes "2345" and no digit matches
     * the real code.
     */
    private fun String.wrong() = map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    /** Waits for the app's alert with this message and taps OK. */
    private fun okAlert(message: String) {
        // Unlike the substring match in the limit tests, the message must match exactly.
        val shown = { fragments().filterIsInstance<CustomDialog>().lastOrNull { it.dialog?.isShowing == true && it.msg == message } }
        waitFor("the alert $message") { shown() != null }
        click((shown()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    private fun start(): StartFragment {
        launch()
        waitForScreen<ServiceGuideFragment>().tap(R.id.skipButton)
        return waitForScreen()
    }

    private fun loginScreen(): LoginFragment {
        start().tap(R.id.loginButton)
        return waitForScreen()
    }

    /** A stored session that has expired by the next start: the app asks for the PIN. */
    private fun expiredSession(): PinFragment {
        start()
        logIn()
        // Expiring the server's tokens makes the stored session invalid at the next launch, which
        // puts the PIN screen up.
        server.state.expireTokens()
        launch()
        return waitForScreen()
    }

    @Test
    fun loginIdAndPasswordOpenTheHomeShell() {
        loginScreen().apply {
            type(R.id.loginId to "hanako01", R.id.password to "Passw0rd!")
            tap(R.id.loginButton)
        }
        waitForScreen<MainFragment>()
        // A successful login also registers the device, and that call is waited for.
        waitFor("the device registration") { "POST /api/v2/users/self/device -> 200" in server.state.calls }
    }

    @Test
    fun pushTokenHeldByAnOlderVersionIsSentAgainOnTheNextLogin() {
        // An older version of the app kept the push token in preferences.
        RuntimeEnvironment.getApplication().setDeviceToken("fcm-token-7")
        loginScreen().apply {
            type(R.id.loginId to "hanako01", R.id.password to "Passw0rd!")
            tap(R.id.loginButton)
        }
        waitForScreen<MainFragment>()
        // The token kept in preferences is sent to the first user after login.
        waitFor("hanako's push token") { hanako.optString("push_token") == "fcm-token-7" }
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(R.id.home_menu_logout, 0)
        // The home screen's own notices (the fingerprint offer) may come up beside the question.
        val logout = { fragments().filterIsInstance<CustomDialog>().mapNotNull { (it.dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE) }.lastOrNull { it.text.toString() == "ログアウト" } }
        waitFor("the logout question") { logout() != null }
        // Clicking the button found by its label avoids hitting a positive button that belongs to
        // another dialog.
        click(logout())
        waitForScreen<StartFragment>().tap(R.id.loginButton)
        waitForScreen<LoginFragment>().apply {
            type(R.id.loginId to "taro02", R.id.password to "Secret#22")
            tap(R.id.loginButton)
        }
        waitForScreen<MainFragment>()
        // The second user gets the same stored token after logging in, so it was sent again and
        // not dropped after the first use.
        waitFor("taro's push token") { server.state.userByLoginId("taro02")!!.optString("push_token") == "fcm-token-7" }
    }

    @Test
    fun wrongPasswordIsShownAndKeepsTheLoginScreen() {
        val screen = loginScreen()
        // The password differs from the right one only in its last character.
        screen.type(R.id.loginId to "hanako01", R.id.password to "Passw0rd?")
        screen.tap(R.id.loginButton)
        val label = screen.view!!.findViewById<TextView>(R.id.loginErrorLabel)
        waitFor("the error label") { label.text.isNotEmpty() }
        assertEquals("ログインIDまたはパスワードが正しくありません。", label.text.toString())
        // A failed login leaves no user token in the keystore.
        assertNull(KeystoreCrypto().getUsrToken())
    }

    @Test
    fun partnerWalletCodeLogsIn() {
        start().tap(R.id.wallet_login_button)
        waitForScreen<LoginWalletFragment>().apply {
            type(R.id.wallet_code to "5802914736", R.id.loginId to "wallet03", R.id.password to "Wallet#33")
            tap(R.id.wallet_login_button)
        }
        waitForScreen<MainFragment>()
        // A wallet login leaves no change-device code on the user record.
        assertFalse(server.state.userByLoginId("wallet03")!!.has("change_device_code"))
    }

    @Test
    fun expiredSessionIsUnlockedWithThePin() {
        expiredSession().enter("123456")
        waitForScreen<MainFragment>()
        assertNull(shown<PinFragment>())
    }

    @Test
    fun expiredSessionIsUnlockedWithTheFingerprintWhereBiometricsAreOn() {
        // The device has an enrolled fingerprint; the settings screen stored the flag and the PIN.
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        // The shadow manager reports that biometric authentication is possible.
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(true)
        start()
        // Both the flag and the PIN are stored before logIn, as the settings screen would leave
        // them.
        activity.setBiometricsEnable(true)
        KeystoreCrypto().setPin("123456")
        logIn()
        server.state.expireTokens()
        launch()
        waitForScreen<PinFragment>() // No PIN is typed: the prompt is over it.
        waitFor("the fingerprint prompt") { fragments().any { it is BiometricFragment } }
        // The sensor is the device's part: the match reaches the callback the PIN screen gave the prompt.
        fingerprintMatches()
        waitForScreen<MainFragment>()
        assertNull(shown<PinFragment>())
        // The fingerprint path still authenticates with the PIN, which must be the one stored in
        // the keystore.
        assertTrue("POST /api/v2/users/self/authentication/pin -> 200" in server.state.calls)
    }

    @Test
    fun wrongPinsCountDownAndLockTheAppUntilTheLockIsReleased() {
        val pin = expiredSession()
        val label = pin.view!!.findViewById<TextView>(R.id.pin_error_message_label)
        // Round n is a failure numbered n+1, and the label then shows 4-n tries left: after the
        // first failure it is 4, after the fourth it is 1.
        repeat(4) { n -> pin.enter("000000"); waitFor("the count") { label.text.contains("あと${4 - n}回") } }
        assertEquals(4, hanako.getInt("pin_failures"))
        // The fifth wrong PIN locks the app.
        pin.enter("000000")
        val lock = waitForScreen<AppLockFragment>()
        assertTrue(hanako.getBoolean("locked"))
        assertEquals(State.LOCKED_MESSAGE, lock.view!!.findViewById<TextView>(R.id.lockMessageLabel).text.toString())
        hanako.put("locked", false) // The support desk releases the lock.
        // Reloading checks the lock again, and with it released the app returns to the PIN screen.
        lock.tap(R.id.reloadButton)
        waitForScreen<PinFragment>().enter("123456") // The session expired meanwhile.
        waitForScreen<MainFragment>()
    }

    @Test
    fun unknownTokenLogsOutToTheStartScreen() {
        start()
        logIn()
        // With its sessions cleared the server no longer knows the stored token, so the app drops
        // the token and goes back to the start screen.
        server.state.sessions.clear()
        launch()
        waitForScreen<StartFragment>()
        assertNull(KeystoreCrypto().getUsrToken())
    }

    @Test
    fun logoutFromThePinScreenOfAnExpiredSessionEndsItOnTheStartScreen() {
        expiredSession().tap(R.id.logout_link)
        val dialog = { fragments().filterIsInstance<CustomDialog>().lastOrNull { it.dialog?.isShowing == true } }
        waitFor("the logout dialog") { dialog() != null }
        val logout = (dialog()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("ログアウト", logout.text.toString())
        click(logout)
        waitForScreen<StartFragment>()
        assertNull(KeystoreCrypto().getUsrToken())
        // Logout leaves no server session bound to a user.
        assertTrue(server.state.sessions.values.none { it.user != null })
    }

    /** From the PIN screen of an expired session: forgot PIN → login → SMS code sent to the user's phone. */
    private fun smsCode(): SmsVerificationCodeFragment {
        expiredSession().tap(R.id.sms_link)
        waitForScreen<SmsLoginFragment>().apply {
            type(R.id.login_id_field to "hanako01", R.id.password_field to "Passw0rd!")
            tap(R.id.confirm_button)
        }
        val send = waitForScreen<SmsCodeSendFragment>()
        val phone = send.view!!.findViewById<TextView>(R.id.send_phone_label)
        // The phone number is shown masked.
        waitFor("the masked phone") { phone.text.contains("090xxxxx678") }
        send.tap(R.id.confirm_button)
        return waitForScreen()
    }

    @Test
    fun forgotPinIsResetBySmsAndOpensHome() {
        // An SMS code is keyed by the phone number it was sent to.
        smsCode().type(R.id.verification_code_field to server.state.sentCodes["09012345678"]!!)
        waitForScreen<SmsNewPinFragment>().apply {
            type(R.id.pin_field to "654321", R.id.re_pin_field to "654321")
            tap(R.id.confirm_button)
        }
        okAlert("暗証番号を再設定しました。")
        waitForScreen<MainFragment>()
        // The new PIN replaces the old one on the server record.
        assertEquals("654321", hanako.getString("pin"))
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        smsCode().type(R.id.verification_code_field to server.state.sentCodes["09012345678"]!!.wrong())
        okAlert("確認コードが正しくありません。")
        assertNull(shown<SmsNewPinFragment>())
        // A refused code leaves the PIN as it was.
        assertEquals("123456", hanako.getString("pin"))
    }

    @Test
    fun changeDeviceCodeAppliedForByPostLogsInOnTheNewPhone() {
        loginScreen().tap(R.id.changeDevice)
        waitForScreen<ChangeDeviceFragment>().tap(R.id.mailModelChangeCodeApplicationButton)
        waitForScreen<ByMailCodeIssueFragment>().apply {
            type(R.id.loginId to "hanako01", R.id.password to "Passw0rd!")
            tap(R.id.byMailModelChangeCodeIssueApplyButton)
        }
        waitForScreen<ByMailCompletionFragment>().tap(R.id.byMailModelChangeCodeIssueCompletionClose)
        waitForScreen<LoginFragment>().tap(R.id.changeDevice)
        waitForScreen<ChangeDeviceFragment>().apply {
            // The code sent by post is keyed by "change_device:" plus the user id.
            type(R.id.changeDeviceCode to server.state.sentCodes["change_device:1001"]!!, R.id.loginId to "hanako01", R.id.password to "Passw0rd!")
            tap(R.id.changeDeviceLoginButton)
        }
        waitForScreen<MainFragment>()
        // Logging in consumes the change-device code.
        assertFalse(hanako.has("change_device_code"))
    }

    /** Login screen → forgot login ID → kana name, birthday, phone. */
    private fun userInfo(birthDay: String): UserInfomationInputFragment {
        loginScreen().tap(R.id.forget_id)
        return waitForScreen<UserInfomationInputFragment>().apply {
            type(R.id.lastNameKanaField to "ヤマダ", R.id.firstNameKanaField to "ハナコ", R.id.phoneField to "09012345678")
            listOf(R.id.birthdayYearField to "1990年", R.id.birthdayMonthField to "4月", R.id.birthdayDayField to birthDay)
                .forEach { (id, text) -> field(id).setText(text); idle() }
            tap(R.id.confirm_button)
        }
    }

    @Test
    fun forgotLoginIdIsAnsweredAfterTheSmsCode() {
        // This birthday matches the user's record, so a code is sent to the phone.
        userInfo("1日")
        waitForScreen<VerificationCodeInputFragment>().type(R.id.verification_code_field to server.state.sentCodes["09012345678"]!!)
        val shownId = waitForScreen<LoginIdDisplayFragment>().view!!.findViewById<TextView>(R.id.login_field_label)
        assertEquals("hanako01", shownId.text.toString())
    }

    @Test
    fun unknownUserGetsNoCode() {
        // A different birthday matches no one, so no code is sent.
        userInfo("2日")
        okAlert("入力された情報に一致するお客さまが見つかりません")
        assertNull(shown<VerificationCodeInputFragment>())
        assertTrue(server.state.sentCodes.isEmpty())
    }

    /** Login screen → forgot password → login ID → the code mailed to its address. */
    private fun passwordCode(): PasswordConfirmationCodeFragment {
        loginScreen().tap(R.id.forget_password)
        waitForScreen<PasswordMailAddressFragment>().apply {
            // The login ID is typed into the mail address field, and the code goes to that user's
            // registered address.
            type(R.id.mailAddressTextField to "taro02")
            tap(R.id.confirmButton)
        }
        return waitForScreen()
    }

    @Test
    fun forgotPasswordIsResetByTheMailedCodeAndTheNewOneLogsIn() {
        passwordCode().enter(server.state.sentCodes["taro@example.com"]!!)
        waitForScreen<NewPasswordFragment>().apply {
            type(R.id.passwordField to "Umi&Sora+26")
            tap(R.id.confirmButton)
        }
        okAlert("パスワードを再設定しました。新しいパスワードでログインしてください。")
        // After the reset, the flow returns to the start screen and the user must log in again.
        waitForScreen<StartFragment>().tap(R.id.loginButton)
        waitForScreen<LoginFragment>().apply {
            type(R.id.loginId to "taro02", R.id.password to "Umi&Sora+26")
            tap(R.id.loginButton)
        }
        waitForScreen<MainFragment>()
    }

    @Test
    fun passwordResetFromTheSmsLoginGoesBackToItWithTheNewPassword() {
        expiredSession().tap(R.id.sms_link)
        waitForScreen<SmsLoginFragment>().tap(R.id.forget_password_link)
        waitForScreen<PasswordMailAddressFragment>().apply {
            type(R.id.mailAddressTextField to "hanako01")
            tap(R.id.confirmButton)
        }
        waitForScreen<PasswordConfirmationCodeFragment>().enter(server.state.sentCodes["hanako@example.com"]!!)
        waitForScreen<NewPasswordFragment>().apply {
            type(R.id.passwordField to "NewPass99")
            tap(R.id.confirmButton)
        }
        okAlert("パスワードを再設定しました。新しいパスワードでログインしてください。")
        // The reset flow is back at its first screen; back closes it onto the SMS login.
        waitForScreen<PasswordMailAddressFragment>()
        // Back closes the reset flow and returns to the SMS login it started from.
        activity.onBackPressed()
        waitForScreen<SmsLoginFragment>().apply {
            type(R.id.login_id_field to "hanako01", R.id.password_field to "NewPass99")
            touch(view!!.findViewById(R.id.confirm_button))
        }
        // Reaching the code-send screen shows the new password was accepted.
        waitForScreen<SmsCodeSendFragment>()
    }

    @Test
    fun wrongMailedCodeIsRefused() {
        val screen = passwordCode()
        screen.enter(server.state.sentCodes["taro@example.com"]!!.wrong())
        okAlert("確認コードが正しくありません。")
        assertNull(shown<NewPasswordFragment>())
        // A refused code leaves the password as it was.
        assertEquals("Secret#22", server.state.userByLoginId("taro02")!!.getString("password"))
    }
}
