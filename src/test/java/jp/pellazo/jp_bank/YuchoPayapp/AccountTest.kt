/*
 * Drives the account-opening screens from end to end against the local API server, checking both
 * what the screens show and what the server stored. The private helpers build up the journey in
 * order. mailAddress launches the app and reaches the code screen, codeStep enters the code the
 * server recorded as sent, and routeForm stops on the personal-data form. assertOpened then checks
 * the stored account and logs in with it. Each test gets its own server from AppTest, so every
 * journey starts at the service guide of a new launch.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.Manifest
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.configuration.ConfigurationFragment
import app.holder.LoadingFragment
import app.login.StartFragment
import app.ui.dialog.CustomDialog
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator
import jp.pellazo.jp_bank.YuchoPayapp.views.account.ConfirmationCodeFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.EmploymentType
import jp.pellazo.jp_bank.YuchoPayapp.views.account.Gender
import jp.pellazo.jp_bank.YuchoPayapp.views.account.MadotabQrReadFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.MadotabUserInformationFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.MailAddressFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.OpenAccountFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.PostOfficeListFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.SelectInputMethodFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.account.TransactionPurpose
import jp.pellazo.jp_bank.YuchoPayapp.views.account.UserInformationFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.configuration.myNumberPointPaymentServiceId.MyNumberPointPaymentServiceIdDisplayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * Input fields are wrapped in one of two validation views, and the inner EditText is taken
     * from whichever one the id names. Any other view type fails the cast.
     */
    private fun Fragment.field(id: Int): EditText = view!!.findViewById<View>(id).let {
        (it as? ValidationTextFieldView)?.textField ?: (it as ValidationTextInputTextFieldView).textField
    }

    /** Types as a keyboard does: focus in, the text into the field's own buffer, focus out. */
    private fun Fragment.type(vararg values: Pair<Int, String>) = values.forEach { (id, text) ->
        field(id).apply { requestFocus(); editableText.append(text); clearFocus() }
        // The looper runs after each field, so the screen has reacted to one field before the next
        // is typed.
        idle()
    }

    /** Puts a choice into a picker field as its dialog does (setText). */
    private fun Fragment.pick(vararg values: Pair<Int, String>) = values.forEach { (id, text) ->
        field(id).setText(text)
        // As with typing, each choice is settled on the looper before the next is set. Unlike
        // typing, no focus change takes place.
        idle()
    }

    /** Taps a view, which must be enabled as the user would see it. */
    private fun Fragment.tap(id: Int) = view!!.findViewById<View>(id).let {
        // The message names the view's resource entry, so a failure says which control was still
        // disabled.
        assertTrue("${resources.getResourceEntryName(id)} is enabled", it.isEnabled)
        click(it)
    }

    /** Start screen → open an account → mail address and login ID → the code the stand-in mailed. */
    private fun mailAddress(loginId: String, email: String): ConfirmationCodeFragment {
        launch()
        waitForScreen<ServiceGuideFragment>().tap(R.id.skipButton)
        waitForScreen<StartFragment>().tap(R.id.accountButton)
        waitForScreen<MailAddressFragment>().apply {
            type(R.id.mailAddressTextFieldView to email, R.id.loginIdTextFieldView to loginId)
            tap(R.id.confirmButton)
        }
        return waitForScreen()
    }

    /** Types the code digit by digit into the hidden input behind the six boxes. */
    private fun ConfirmationCodeFragment.enter(code: String) {
        val input = view!!.findViewById<EditText>(R.id.dummy_input)
        // One digit per looper run, so the six boxes update between digits as they would under
        // real typing.
        code.forEach { input.append(it.toString()); idle() }
    }

    private fun codeStep(loginId: String, email: String): SelectInputMethodFragment {
        // The code is read from what the server recorded as sent to that address. The !! fails the
        // test if nothing was sent.
        mailAddress(loginId, email).enter(server.state.sentCodes[email]!!)
        return waitForScreen()
    }

    /** The account exists on the server and its login ID and password log in. */
    private fun assertOpened(loginId: String, password: String, pin: String) {
        waitForScreen<OpenAccountFragment>()
        assertEquals(pin, server.state.userByLoginId(loginId)!!.getString("pin"))
        // No pending registration may remain once the account is opened.
        assertTrue(server.state.list("registrations").isEmpty())
        // logIn throws an AssertionError if the server rejects the login ID and password.
        logIn(loginId, password)
    }

    @Test
    fun mailCodePersonalDataAndPostOfficeOpenAnAccountThatLogsIn() {
        codeStep("yubin.hanako", "yubin@example.com").tap(R.id.register_account_button)
        val form = waitForScreen<UserInformationFragment>()
        form.type(
            R.id.lastNameField to "郵便", R.id.firstNameField to "花子",
            R.id.lastNameKanaField to "ユウビン", R.id.firstNameKanaField to "ハナコ", R.id.phoneField to "09011112222",
            R.id.passwordField to "Yubin2024", R.id.pinField to "246810", R.id.rePinField to "246810", R.id.routeField to "丸の内")
        form.pick(
            R.id.birthdayYearField to "1990年", R.id.birthdayMonthField to "4月", R.id.birthdayDayField to "1日",
            R.id.genderField to Gender.female.displayName,
            R.id.cptpOccupationTypeField to EmploymentType.employee.displayName,
            R.id.cptpPurposeTypeField to TransactionPurpose.living.displayName)
        form.tap(R.id.routeButton)
        val offices = waitForScreen<PostOfficeListFragment>()
        val list = activity.findViewById<RecyclerView>(R.id.postOfficeList)
        // Waiting on child views rather than on the adapter means the rows have been laid out and
        // can be clicked.
        waitFor("the post offices") { list.childCount > 0 }
        // The search word matches exactly one office.
        assertEquals(1, offices.adapter.items.size)
        click(list.getChildAt(0))
        offices.tap(R.id.selectPostOfficeButton)
        // The chosen office's number appears in brackets on the form once the list screen hands
        // the choice back.
        waitFor("the chosen office") { form.view!!.findViewById<TextView>(R.id.routePostOffice).text.contains("[201001]") }
        form.tap(R.id.termsCheckbox)
        form.tap(R.id.privacyPolicyCheckbox)
        form.tap(R.id.commitButton)
        assertOpened("yubin.hanako", "Yubin2024", "246810")
        val user = server.state.userByLoginId("yubin.hanako")!!
        // The picker labels 1990年, 4月 and 1日 reach the server as 1990-04-01, with month and day
        // padded to two digits.
        assertEquals("1990-04-01", user.getString("birthday"))
        // The post-office link is stored after the account itself, so it is waited for rather than
        // asserted at once.
        waitFor("the post office registration") { user.optString("dealer_no") == "201001" }
    }

    /** The personal-data form with only the post-office search word typed. */
    private fun routeForm(loginId: String, email: String): UserInformationFragment {
        codeStep(loginId, email).tap(R.id.register_account_button)
        return waitForScreen<UserInformationFragment>().apply { type(R.id.routeField to "丸の内") }
    }

    @Test
    fun postOfficeIsChosenAfterTheAppWasInTheBackground() {
        val form = routeForm("yubin.back", "back@example.com")
        form.tap(R.id.routeButton)
        val offices = waitForScreen<PostOfficeListFragment>()
        val list = activity.findViewById<RecyclerView>(R.id.postOfficeList)
        // The loading view must be gone as well, so the list has settled before the app goes to
        // the background.
        waitFor("the post offices") { list.childCount > 0 && fragments().none { it is LoadingFragment } }
        // Pause and stop, then start and resume, is the lifecycle of leaving the app and coming
        // back. The picked row must still reach the same form afterwards.
        controller.pause().stop().start().resume()
        idle(50)
        click(list.getChildAt(0))
        offices.tap(R.id.selectPostOfficeButton)
        waitFor("the chosen office") { form.view!!.findViewById<TextView>(R.id.routePostOffice).text.contains("[201001]") }
    }

    @Test
    fun cancelledFailedOfficeSearchLeavesNoLoadingViewAndBackCloses() {
        val form = routeForm("yubin.down", "down@example.com")
        // With the server down, the office search ends in a connection error.
        server.stop()
        form.tap(R.id.routeButton)
        // Finds the newest CustomDialog whose dialog is showing. It is looked up afresh on each
        // check because it only appears after the failure.
        val dialog = { fragments().filterIsInstance<CustomDialog>().lastOrNull { it.dialog?.isShowing == true } }
        waitFor("the connection error") { dialog()?.msg == activity.getString(R.string.msg601) }
        (dialog()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the loading view to go") { fragments().none { it is LoadingFragment } }
        activity.onBackPressed()
        // Back must return to the very same form instance, not a new one.
        waitFor("the form") { shown<PostOfficeListFragment>() == null && shown<UserInformationFragment>() == form }
    }

    @Test
    fun counterTabletQrBringsThePersonalDataAndOpensAnAccount() {
        // The camera permission is granted up front, so the reader screen opens with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val select = codeStep("madotab.user", "madotab@example.com")
        val link = select.view!!.findViewById<TextView>(R.id.tabletqr_text)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).last().onClick(link)
        val reader = waitForScreen<MadotabQrReadFragment>()
        // The camera is the device's part: its decode result goes to the callback the screen gave the scanner.
        val camera = reader.view!!.findViewById<BarcodeView>(R.id.camera_view)
        // BarcodeView keeps the screen's callback in a private field, which is read here by
        // reflection.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(camera) as BarcodeCallback
        // A QR result carrying the registration text. The raw bytes, result points and source data
        // are left null.
        callback.barcodeResult(BarcodeResult(Result("MADOTAB-REG-7f3a91", null, null, BarcodeFormat.QR_CODE), null))
        val form = waitForScreen<MadotabUserInformationFragment>()
        // The name comes from the data the server holds for that QR, with a full-width space
        // between family name and given name.
        assertEquals("佐藤　一郎", form.view!!.findViewById<TextView>(R.id.madotab_user_name_view).text.toString())
        form.type(R.id.password_field to "Tablet2024", R.id.pin_field to "135790", R.id.re_pin_field to "135790")
        form.tap(R.id.terms_checkbox)
        form.tap(R.id.privacy_policy_checkbox)
        form.tap(R.id.register_account_button)
        assertOpened("madotab.user", "Tablet2024", "135790")
        // The kana reading must come from the QR's data, since this form never asks for it.
        assertEquals("イチロウ", server.state.userByLoginId("madotab.user")!!.getString("first_name_kana"))
        // The QR record is marked used once the account opens.
        assertTrue(server.state.list("registration_qrs")[0].getBoolean("used"))
    }

    @Test
    fun wrongCodeIsShownAndKeepsTheScreen() {
        val screen = mailAddress("wrong.code", "wrong@example.com")
        val sent = server.state.sentCodes["wrong@example.com"]!!
        // Each digit is moved up by one, wrapping 9 to 0, so "123459" becomes "234560". This
        // guarantees that every digit differs from the code that was sent.
        screen.enter(sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        val label = screen.view!!.findViewById<TextView>(R.id.alertLabel)
        waitFor("the error label") { label.visibility == View.VISIBLE }
        assertEquals("確認コードが正しくありません", label.text.toString())
        // The screen stays where it is and no account is created.
        assertNull(shown<SelectInputMethodFragment>())
        assertNull(server.state.userByLoginId("wrong.code"))
    }

    @Test
    fun fieldRules() {
        launch()
        val v = AccountFieldValidator()
        // Each triple holds a rule, inputs it must accept and inputs it must reject. These cases
        // pin down the following limits. Login IDs of 6 and 16 characters pass, while 5 or 17
        // characters, a space or Japanese text fail. Passwords of 8 to 64 characters must mix
        // letters and digits. A PIN is exactly six digits. Kana must be full-width katakana, with
        // a full-width space allowed, and 29 characters are too many. Phone numbers are 10 or 11
        // digits starting with 0 and have no hyphens.
        val rules: List<Triple<(String) -> ValidationResult, List<String>, List<String>>> = listOf(
            Triple({ it: String -> v.validateLoginId(it) }, listOf("abc.12", "a_b-c@d.e1234567"), listOf("abc12", "a".repeat(17), "abc 123", "ログインID123")),
            Triple(v::validatePassword, listOf("abcd1234", "A1" + "x".repeat(62)), listOf("abc1234", "abcdefgh", "12345678", "A1" + "x".repeat(63))),
            Triple(v::validatePin, listOf("012345"), listOf("12345", "1234567", "12345a")),
            Triple(v::validateLastNameKana, listOf("ヤマダ", "ヴァン　デル"), listOf("", "やまだ", "ﾔﾏﾀﾞ", "山田", "ア".repeat(29))),
            Triple(v::validatePhoneNumber, listOf("0312345678", "09012345678"), listOf("9012345678", "090123456789", "090-1234-5678")),
            Triple(v::validateMailAddress, listOf("a.b+c@example.co.jp"), listOf("", "a@b", "a b@example.com")),
            Triple(v::validateBirthYear, listOf("1990年"), listOf("", "90年")))
        for ((rule, good, bad) in rules) {
            good.forEach { assertTrue(it, rule(it).isValid) }
            bad.forEach { assertFalse(it, rule(it).isValid) }
        }
        assertTrue(v.validateRePin("135790", "135790").isValid)
        assertFalse(v.validateRePin("135791", "135790").isValid)
        // The occupation detail is required only when the employment type is others.
        assertFalse(v.validateDetailOccupation(EmploymentType.others.displayName, "").isValid)
        assertTrue(v.validateDetailOccupation(EmploymentType.employee.displayName, "").isValid)
    }

    @Test
    fun myNumberPaymentServiceIdIsShownFromTheSettings() {
        launch()
        waitForScreen<ServiceGuideFragment>().tap(R.id.skipButton)
        logIn()
        launch()
        waitForScreen<MainFragment>()
        // The settings item is triggered through the drawer's menu, as a tap on it in the open
        // drawer would do.
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(R.id.home_menu_configuration, 0)
        waitForScreen<ConfigurationFragment>().tap(R.id.payment_service_id)
        val screen = waitForScreen<MyNumberPointPaymentServiceIdDisplayFragment>()
        val id = screen.view!!.findViewById<TextView>(R.id.payment_service_id_code)
        // The ID arrives from the server after the screen opens, so it is waited for. By then the
        // security code is shown too.
        waitFor("the payment service ID") { id.text.toString() == "A1B2C3D4E5F6" }
        assertEquals("4821", screen.view!!.findViewById<TextView>(R.id.security_code_code).text.toString())
    }
}
