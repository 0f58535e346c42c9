/*
 * Tests of the usage-limit, payment-method and bank-account settings, each ending in a check on
 * the user's server record. Helpers open a settings screen with openSetting, wait for the stored
 * values, and type a new daily limit. They then follow the confirmation that the change calls for:
 * a phone code for the lowered limits here, the PIN for a raise or for overdraft, or the FIDO app
 * when biometrics are on. Alerts are found among the showing CustomDialogs by part of their
 * message and answered through their buttons. Two more helpers take a user without an account from
 * a first login to the bank's web page, and close that page.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.configuration.ConfigurationFragment
import app.configuration.paymentmethod.PaymentMethodFragment
import app.fido.auth.FidoAuthWaitingFragment
import app.fido.auth.FidoAuthenticationFragment
import app.fido.auth.SelectAuthMethodFragment
import app.info.tabs.InformationFragment
import app.login.LoginFragment
import app.login.StartFragment
import app.payment.setting.PaymentSettingFragment
import app.payment.setting.PaymentSettingWebFragment
import app.pin.PinFragment
import app.qrcode.QrPaymentFragment
import app.usagelimit.UsageLimitApplicationFragment
import app.webview.WebViewFragment
import app.usagelimit.UsageLimitSettingFragment
import app.usagelimit.phoneauth.PhoneAuthCodeInputFragment
import app.usagelimit.phoneauth.PhoneAuthCodeSendFragment
import app.ui.dialog.CustomDialog
import com.google.android.material.navigation.NavigationView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.views.account.OpenAccountFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paymentapi.LimitApi
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class LimitTest : AppTest() {
    private fun user() = server.state.userByLoginId("hanako01")!!
    /**
     * The pair is (daily, monthly). The record starts at 100000 to 300000, which is what the
     * refusal tests expect to remain.
     */
    private fun limits() = user().getJSONObject("limits").let { it.getInt("daily") to it.getInt("monthly") }

    private fun Fragment.tap(id: Int) = click(view!!.findViewById(id))

    /** The app's alert now showing with the text; ok() taps its OK button. */
    private fun alert(text: String): AlertDialog {
        // The message only has to contain the text, so a fragment such as a formatted amount is
        // enough. lastOrNull takes the newest matching dialog that is showing.
        val shown = { fragments().filterIsInstance<CustomDialog>().lastOrNull { it.dialog?.isShowing == true && it.msg.contains(text) } }
        waitFor("an alert saying '$text'") { shown() != null }
        return shown()!!.dialog as AlertDialog
    }

    private fun ok(text: String) {
        // idle(50) gives the dismissal and whatever the button starts time to run before the next
        // step.
        alert(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(50)
    }

    /** Usage limit screen: waits for the stored limits, then types the new daily amount and saves. */
    private fun changeDaily(amount: Int) {
        val screen = openSetting<UsageLimitSettingFragment>(R.id.usageLimitSetting)
        val daily = screen.view!!.findViewById<EditText>(R.id.input_daily_limit)
        // Only the digits are compared, because the field may show the amount formatted (for
        // example "100,000" gives "100000"). Waiting for them keeps the loaded value from
        // overwriting the typed one.
        waitFor("the stored limits") { daily.text.toString().filter { it.isDigit() } == limits().first.toString() }
        daily.setText(amount.toString())
        // idle() lets the text-change handling finish before save reads the field.
        idle()
        screen.tap(R.id.save_button_usagelimit)
    }

    private fun enterPhoneCode(code: String) {
        val input = waitForScreen<PhoneAuthCodeInputFragment>()
        input.view!!.findViewById<ValidationTextInputTextFieldView>(R.id.verification_code_field).textField.setText(code)
        idle()
    }

    /** Save → phone authentication asked → the number confirmed → the code the stand-in called in. */
    private fun phoneCodeFor(amount: Int): String {
        changeDaily(amount)
        // msg840 is the alert that asks for phone authentication. The tests reach it with a daily
        // amount below the current 100000.
        ok(activity.getString(R.string.msg840))
        val send = waitForScreen<PhoneAuthCodeSendFragment>()
        // The phone number is shown masked.
        assertTrue(send.view!!.findViewById<TextView>(R.id.send_phone_label).text.contains("090-****-5678"))
        send.tap(R.id.confirm_button)
        waitForScreen<PhoneAuthCodeInputFragment>()
        // The server keeps the code it sent under "phone_overuse:" plus the user id.
        return server.state.sentCodes["phone_overuse:1001"]!!
    }

    @Test
    fun lowerLimitIsStoredAfterThePhoneCode() {
        enterPhoneCode(phoneCodeFor(80000))
        ok(activity.getString(R.string.msg134))
        // Only the daily part changes. Monthly stays at 300000.
        assertEquals(80000 to 300000, limits())
    }

    @Test
    fun wrongPhoneCodeIsRefusedAndKeepsTheLimits() {
        val code = phoneCodeFor(20000)
        // Each digit is moved up by one, wrapping 9 to 0, so "4096" becomes "5107": every digit
        // differs and the code must fail.
        enterPhoneCode(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        ok("認証コードが正しくありません")
        // A refused code leaves both limits as they were.
        assertEquals(100000 to 300000, limits())
    }

    @Test
    fun limitAboveTheMaximumIsRefusedBeforeAnyCall() {
        // 120000 is above the current daily 100000, so it is treated as a raise, and it is also
        // beyond the allowed maximum.
        changeDaily(120000)
        // A raise is confirmed with the PIN first.
        val pin = waitForScreen<PinFragment>().view!!.findViewById<EditText>(R.id.dummy_input)
        "123456".forEach { pin.append(it.toString()); idle() }
        // msg1209 is the refusal that comes after the PIN.
        ok(activity.getString(R.string.msg1209))
        assertEquals(100000 to 300000, limits())
        // The limit endpoints live under /api/jpps, and none of them was called.
        assertFalse(server.state.calls.any { it.startsWith("PUT /api/jpps") })
    }

    @Test
    fun higherLimitsAreAppliedForByInquiry() {
        val screen = openSetting<UsageLimitSettingFragment>(R.id.usageLimitSetting)
        val link = screen.view!!.findViewById<TextView>(R.id.section_1_caution_link)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).first().onClick(link)
        val form = waitForScreen<UsageLimitApplicationFragment>()
        // Fills both amounts on the application form and taps send, in that order.
        fun apply(monthly: Int, daily: Int) {
            form.view!!.findViewById<EditText>(R.id.input_monthly_limit).setText(monthly.toString())
            form.view!!.findViewById<EditText>(R.id.input_daily_limit).setText(daily.toString())
            form.tap(R.id.send_button)
        }
        // Within the remote-config maxima the app itself can set them: no application.
        apply(300000, 100000)
        // msg1088 appears for amounts the app could set itself. Its negative button closes it and
        // leaves the form open for another try.
        alert(activity.getString(R.string.msg1088)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Thread.sleep(1000) // the send button takes one tap a second
        apply(500000, 200000)
        // The confirmation shows the requested monthly amount with separators.
        ok("500,000")
        // msg1086 confirms that the application was sent.
        ok(activity.getString(R.string.msg1086))
        // The application is stored as the newest entry in the contacts list.
        val contact = server.state.list("contacts").last()
        assertEquals("1001", contact.getString("user_id"))
        // The content string is also the assertion message, so a failure prints what was sent.
        assertTrue(contact.getString("content"), contact.getString("content").contains("200,000"))
    }

    @Test
    fun limitIsStoredAfterTheFidoApp() {
        // The flag is set before the change, so saving offers the choice of authentication method.
        user().put("fido_biometric", true)
        changeDaily(20000)
        waitForScreen<SelectAuthMethodFragment>().tap(R.id.fido_auth_button)
        waitForScreen<FidoAuthenticationFragment>().tap(R.id.fido_app_open_button)
        waitForScreen<FidoAuthWaitingFragment>()
        // The FIDO app is outside: it gets the request's rawdata, authenticates, and links back.
        val fidoApp = shadowOf(activity).nextStartedActivity.data!!
        LimitApi.fidoAppAuthenticates(server.state, fidoApp.getQueryParameter("rawdata")!!)
        // newIntent delivers the return link to the running activity, the way the FIDO app's link
        // back would.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("yuchopay://open?param=fido")))
        // msg134 is the success alert, the same one shown after the phone code.
        ok(activity.getString(R.string.msg134))
        assertEquals(20000 to 300000, limits())
        // The limit and FIDO screens went with their containers: back leaves the settings, taps go through.
        activity.onBackPressed()
        touch(waitForScreen<QrPaymentFragment>().requireActivity().findViewById(R.id.home_tab_bar_information))
        waitForScreen<InformationFragment>()
    }

    @Test
    fun automaticOverdraftIsTurnedOnWithThePin() {
        val screen = openSetting<PaymentMethodFragment>(R.id.payment_method_setting)
        val switch = screen.view!!.findViewById<Switch>(R.id.payment_method_switch)
        // The switch becomes clickable only after its state has loaded, so tapping earlier could
        // be lost.
        waitFor("the switch") { switch.isClickable }
        click(switch)
        waitForScreen<PinFragment>().view!!.findViewById<EditText>(R.id.dummy_input).let { input -> "123456".forEach { input.append(it.toString()); idle() } }
        // msg1144 confirms the change, after which the bank account record has overdraft on.
        ok(activity.getString(R.string.msg1144))
        assertTrue(user().getJSONObject("bank_account").getBoolean("overdraft"))
    }

    /** The bank's page is outside: the job ends with the web view asked to load it with the code. */
    private fun bankPageUrl(): String {
        val web = waitForScreen<PaymentSettingWebFragment>()
        val webView = web.view!!.findViewById<WebView>(R.id.common_web_view)
        // The shadow records the URL the WebView was asked to load, so no page is fetched.
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun bankPageOpensWithTheOnetimeCode() {
        val screen = openSetting<PaymentSettingFragment>(R.id.paymentSetting)
        val number = screen.view!!.findViewById<TextView>(R.id.payment_number_label)
        // Waiting on the account number makes sure the linked account has loaded before the other
        // labels are read.
        waitFor("the account") { number.text.toString() == "1234567" }
        assertEquals("018", screen.view!!.findViewById<TextView>(R.id.payment_kigou_label).text.toString())
        screen.tap(R.id.change_account_button)
        val url = bankPageUrl()
        // Opening the bank page stores a link session id on the user.
        assertTrue(user().has("link_session_id"))
        // The URL must start at the bank's address and end with the one-time code issued for user
        // 1001.
        assertTrue(url, url.startsWith("https://pay.bank.example:1443") && url.endsWith(server.state.sentCodes["onetime:1001"]!!))
    }

    /** First login of a user without an account → 口座を登録する → the bank's page. */
    private fun bankPageAtFirstLogin(): String {
        launch()
        // The skip button is clicked directly here, not through click().
        waitForScreen<ServiceGuideFragment>().view!!.findViewById<View>(R.id.skipButton).performClick()
        waitForScreen<StartFragment>().tap(R.id.loginButton)
        val login = waitForScreen<LoginFragment>()
        login.view!!.findViewById<ValidationTextFieldView>(R.id.loginId).textField.setText("jiro04")
        login.view!!.findViewById<ValidationTextInputTextFieldView>(R.id.password).textField.setText("Jiro#4444")
        login.tap(R.id.loginButton)
        // A user without an account lands on the account-opening screen after login, and its
        // button leads to the bank page.
        waitForScreen<OpenAccountFragment>().tap(R.id.openAccountButton)
        return bankPageUrl()
    }

    private fun closeBankPage() {
        val toolbar = waitForScreen<PaymentSettingWebFragment>().view!!.findViewById<Toolbar>(R.id.common_web_view_navigation_toolbar)
        // The toolbar's navigation button has no id, so the first ImageButton child is taken to be
        // it.
        click((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
    }

    @Test
    fun firstLoginWithoutAnAccountLinksOneAtTheBank() {
        val url = bankPageAtFirstLogin()
        // The one-time code is keyed by this user's id, 1404.
        assertTrue(url, url.endsWith(server.state.sentCodes["onetime:1404"]!!))
        // The bank's site links the account named by the code; closing the sheet goes on.
        LimitApi.bankLinksAccount(server.state, url.takeLast(8), JSONObject().put("bank_name", "テスト銀行")
            .put("branch", "〇四八").put("number", "4444555").put("balance", 8000))
        closeBankPage()
        // With an account now linked, closing the page goes on to the home shell.
        waitForScreen<MainFragment>()
        // Closing the page triggers the direct-bank settings check, and finding the account opens
        // home.
        assertTrue("GET /api/v2/users/self/settings/direct_bank -> 200" in server.state.calls)
    }

    @Test
    fun bankPageClosedWithoutLinkingLeavesTheAccountOpening() {
        bankPageAtFirstLogin()
        // Counts only the direct-bank checks, so other calls cannot affect the comparison.
        val checks = { server.state.calls.count { it.startsWith("GET /api/v2/users/self/settings/direct_bank") } }
        val before = checks()
        closeBankPage()
        waitFor("the direct-bank check") { checks() > before }
        // Closing the page makes exactly one more check, not a repeating one.
        assertEquals(before + 1, checks())
        // The account-opening screen stays: back keeps it, and a tap on its help opens the help page.
        activity.onBackPressed()
        touch(waitForScreen<OpenAccountFragment>().view!!.findViewById(R.id.help))
        waitForScreen<WebViewFragment>()
    }
}
