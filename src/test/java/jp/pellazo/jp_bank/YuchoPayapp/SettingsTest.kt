/*
 * Robolectric tests that drive the app's settings screens as a user would, then check the record
 * for the first user in server.state and, often, the same value read back through ApiService. Each
 * test opens a screen with openSetting, fills fields with type or enter, presses a button with
 * tap, and confirms with pin. pin waits for PinFragment, so it must come after the action that
 * asks for the PIN. The `hanako` getter, box and errorOf tie the checks to server.state and to the
 * two validation field views. settle holds a test until the app stops calling the server, so later
 * clicks land on a screen that has stopped reloading.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.biometric.setting.BiometricSettingFragment
import app.changepin.ChangePinFragment
import app.configuration.ConfigurationFragment
import app.password.ui.ChangePasswordFragment
import app.pin.PinFragment
import app.pin.setting.PinInputSettingFragment
import app.profile.change.ChangeProfileFragment
import app.pushsetting.PushInfoSettingFragment
import app.settings.email.ChangeMailAddressFragment
import app.settings.loginid.ChangeLoginIdFragment
import app.ui.changedevice.ChangeDeviceFragment
import app.util.getAuthForPublishCpmCode
import app.util.getBiometricsEnable
import app.util.getCrashLog
import com.google.android.material.navigation.NavigationView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.views.account.ConfirmationCodeFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBiometricManager
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /**
     * A getter, not a stored value: each use calls list("users") again and takes entry 0, so a
     * check made after an update sees the record as the server holds it at that moment.
     */
    private val hanako get() = server.state.list("users")[0]

    /**
     * Tries ValidationTextFieldView first and otherwise casts to ValidationTextInputTextFieldView,
     * so a view of neither type fails with a cast error. Either way the pair is the inner EditText
     * and the label under it. view!! fails if the fragment has no view yet.
     */
    private fun Fragment.box(id: Int): Pair<EditText, TextView> = view!!.findViewById<View>(id).let {
        (it as? ValidationTextFieldView)?.run { textField to textLabel } ?: (it as ValidationTextInputTextFieldView).run { textField to textLabel }
    }

    private fun Fragment.field(id: Int) = box(id).first

    /** Types as a keyboard does: focus in, the text into the field's own buffer, focus out. */
    private fun Fragment.type(id: Int, text: String) {
        // Clearing before appending replaces text the screen has already loaded into the field,
        // such as the present last name, instead of adding to it.
        field(id).apply { requestFocus(); editableText.clear(); editableText.append(text); clearFocus() }
        idle()
    }

    private fun Fragment.tap(id: Int) = view!!.findViewById<View>(id).let {
        // The message names the view by its resource entry name, for example "save_button_profile
        // is enabled". A disabled button therefore fails the test here instead of the click
        // silently doing nothing.
        assertTrue("${resources.getResourceEntryName(id)} is enabled", it.isEnabled)
        click(it)
    }

    /** Digits typed one by one into a hidden input behind six boxes (PIN screen, code screen). */
    private fun Fragment.enter(inputId: Int, digits: String) {
        val input = view!!.findViewById<EditText>(inputId)
        // One append and one idle per character, so "123456" makes six separate edits, each
        // handled before the next arrives, rather than one pasted string.
        digits.forEach { input.append(it.toString()); idle() }
    }

    /**
     * Uses 123456 unless told otherwise, which is the current PIN every test here confirms with.
     */
    private fun pin(pin: String = "123456") = waitForScreen<PinFragment>().enter(R.id.dummy_input, pin)

    /**
     * The label half of box. refuses reads it as the message shown under a field the form rejects.
     */
    private fun Fragment.errorOf(id: Int) = box(id).second.text.toString()

    /** Waits until the app has made no server call for a while (a screen that reloads itself). */
    private fun settle() {
        // -1 can never equal a list size, so the first check always resets `same`. An example:
        // with calls.size stuck at 7, `same` climbs by one on each further check and the block
        // returns true on the eleventh evaluation. A new call at any point sets it back to 0.
        var last = -1
        var same = 0
        waitFor("the screen to settle") {
            if (server.state.calls.size == last) same++ else same = 0
            last = server.state.calls.size
            same >= 10
        }
    }

    private fun backAtSettings() = waitForScreen<ConfigurationFragment>()

    @Test
    fun profileChangeWithPinIsStoredAndReadBack() {
        val screen = openSetting<ChangeProfileFragment>(R.id.changeProfile)
        // The check on 山田 shows the screen already holds the server's profile before any field is
        // changed.
        waitFor("the profile") { screen.field(R.id.input_last_name_view).text.toString() == "山田" }
        screen.type(R.id.input_last_name_view, "佐藤")
        screen.type(R.id.input_phone_view, "09055556666")
        screen.tap(R.id.save_button_profile)
        pin()
        // The phone number is awaited in server state, then the last name is read back through the
        // API, so both storing and reading are covered.
        waitFor("the stored profile") { hanako.getString("phone") == "09055556666" }
        assertEquals("佐藤", await(ApiService.getUserInformation()).data.last_name)
    }

    @Test
    fun newMailAddressIsConfirmedByTheMailedCode() {
        val screen = openSetting<ChangeMailAddressFragment>(R.id.changeMailAddress)
        waitFor("the present address") { screen.view!!.findViewById<TextView>(R.id.now_email_textview).text.toString() == "hanako@example.com" }
        screen.type(R.id.input_new_email_textview, "hanako+new@example.com")
        screen.tap(R.id.send_confirm_codeButton)
        val code = waitForScreen<ConfirmationCodeFragment>()
        // The code is the one the server recorded for the new address, keyed by that address. !!
        // fails the test if no code was sent to it.
        code.enter(R.id.dummy_input, server.state.sentCodes["hanako+new@example.com"]!!)
        waitFor("the new address") { hanako.getString("email") == "hanako+new@example.com" }
        assertEquals("hanako+new@example.com", await(ApiService.getUserInformation()).data.email)
    }

    @Test
    fun loginIdChangeWithPinLogsInWithTheNewId() {
        val screen = openSetting<ChangeLoginIdFragment>(R.id.changeLoginId)
        // The present ID is read straight away, with no waitFor, so the screen must already show
        // it when openSetting returns.
        assertEquals("hanako01", screen.view!!.findViewById<TextView>(R.id.now_login_id).text.toString())
        screen.type(R.id.new_login_id, "hanako.2026")
        screen.tap(R.id.save_button_change_id)
        pin()
        waitFor("the new login ID") { hanako.getString("login_id") == "hanako.2026" }
        // A login with the new ID shows it replaced hanako01 for authentication, not only in the
        // stored record.
        logIn("hanako.2026")
    }

    @Test
    fun passwordChangeWithPinLogsInWithTheNewPassword() {
        val screen = openSetting<ChangePasswordFragment>(R.id.changePassword)
        screen.type(R.id.input_new_password_view, "Kaede&2026+")
        screen.tap(R.id.save_pw_button)
        pin()
        waitFor("the new password") { hanako.getString("password") == "Kaede&2026+" }
        // Logging in with the new password shows the old one, Passw0rd!, no longer stands.
        logIn(password = "Kaede&2026+")
    }

    @Test
    fun pinChangeAsksTheCurrentPinAndStoresTheNewOne() {
        val screen = openSetting<ChangePinFragment>(R.id.changePin)
        // The new PIN goes into the change screen's own hidden input. pin() then confirms with the
        // current PIN 123456, and the record must end as 246802.
        screen.enter(R.id.dummyInput, "246802")
        screen.tap(R.id.save_button_change_pin)
        pin()
        waitFor("the new PIN") { hanako.getString("pin") == "246802" }
    }

    /** Push settings with hanako's two shops listed and the app quiet. */
    private fun pushSettingsWithTwoShops(): Pair<PushInfoSettingFragment, RecyclerView> {
        val screen = openSetting<PushInfoSettingFragment>(R.id.pushInfoSetting)
        val list = screen.view!!.findViewById<RecyclerView>(R.id.shop_push_setting_recycler_view)
        // Exactly two rows are expected, one per shop_notice_settings entry seeded for this user.
        waitFor("the shops") { list.childCount == 2 }
        // settle comes after the rows appear, so the tests' clicks are not undone by a reload
        // still under way.
        settle()
        return screen to list
    }

    @Test
    fun noticeSettingsAreReadAndChangedForAllAndPerShop() {
        val (screen, list) = pushSettingsWithTwoShops()
        val second = list.getChildAt(1)
        // Row 1 must be 日本橋マート, so its switch matches entry [1] of shop_notice_settings, which the
        // next wait reads.
        assertEquals("日本橋マート", second.findViewById<TextView>(R.id.shop_name_label).text.toString())
        click(second.findViewById<Switch>(R.id.shop_push_setting_switch))
        waitFor("the shop setting") { server.state.list("shop_notice_settings")[1].getBoolean("accept_shop_notice") }
        click(screen.view!!.findViewById<Switch>(R.id.push_info_setting_switch))
        // The shop list is expected to turn INVISIBLE, not GONE, when the top switch is turned
        // off.
        waitFor("notices off and the shops hidden") { list.visibility == View.INVISIBLE }
        assertFalse(hanako.getBoolean("accept_notice"))
        assertFalse(await(ApiService.getNotificationSetting()).data.accept_notice)
    }

    @Test
    fun backRightAfterTurningNoticesOnReturnsToTheSettings() {
        val (screen, list) = pushSettingsWithTwoShops()
        click(screen.view!!.findViewById<Switch>(R.id.push_info_setting_switch))
        waitFor("notices off and the shops hidden") { list.visibility == View.INVISIBLE }
        // On again, and back at once: the screen stores the flag, then reloads the shops after it has gone.
        screen.view!!.findViewById<Switch>(R.id.push_info_setting_switch).performClick()
        // No idle between the click and back, so whatever the click sets off runs while the screen
        // is already being left.
        activity.onBackPressed()
        settle()
        // settle first lets any late server calls finish, so the check sees the fragment list
        // after the screen has gone.
        waitFor("the settings alone") { fragments().none { it is PushInfoSettingFragment } }
        backAtSettings()
        // accept_notice is true again: the switch back on was stored even though the screen closed
        // at once.
        assertTrue(hanako.getBoolean("accept_notice"))
        // A crash leaves its stack trace as the crash log the next start sends.
        assertNull(activity.getCrashLog())
    }

    /** A finger dragged up the list from near its bottom to near its top, as a user scrolls. */
    private fun dragUp(list: RecyclerView) {
        // Window coordinates: x is the list's middle, and y at step s lies (9 − s) tenths down the
        // list. Step 0 is at 90 %, step 8 at 10 %, and each move travels a tenth of the height,
        // with event times 20 ms apart (0 to 160).
        val at = IntArray(2).also { list.getLocationInWindow(it) }
        fun finger(action: Int, step: Int) = MotionEvent.obtain(0, step * 20L, action,
            at[0] + list.width / 2f, at[1] + list.height * (9 - step) / 10f, 0)
        activity.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, 0))
        (1..8).forEach { activity.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, it)) }
        activity.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 8))
        idle(500)
    }

    @Test
    fun scrollingAManyShopListChangesNoShopSetting() {
        val seeded = server.state.data.getJSONArray("shop_notice_settings")
        // Adds shop-003 to shop-020, 18 entries named お店3 to お店20, with odd numbers on and even
        // off. Together with the two seeded shops that makes 20.
        for (i in 3..20) seeded.put(JSONObject().put("user_id", "1001").put("shop_id", "shop-%03d".format(i))
            .put("shop_name", "お店$i").put("accept_shop_notice", i % 2 == 1))
        // Read after the seeding, so `before` holds all 20 flags.
        val before = server.state.list("shop_notice_settings").map { it.getBoolean("accept_shop_notice") }
        val screen = openSetting<PushInfoSettingFragment>(R.id.pushInfoSetting)
        val list = screen.view!!.findViewById<RecyclerView>(R.id.shop_push_setting_recycler_view)
        // Fewer than 20 laid-out rows means the list cannot show every shop at once, so reaching
        // お店20 requires scrolling.
        waitFor("the shops") { list.visibility == View.VISIBLE && list.childCount in 1 until 20 }
        settle()
        repeat(3) { dragUp(list) }
        settle()
        // The flags are compared in order: dragging over the switches must not have flipped any of
        // them.
        assertEquals(before, server.state.list("shop_notice_settings").map { it.getBoolean("accept_shop_notice") })
        val last = list.getChildAt(list.childCount - 1).findViewById<TextView>(R.id.shop_name_label)
        // The bottom child being お店20 shows that the three drags reached the end of the list.
        assertEquals("お店20", last.text.toString())
    }

    @Test
    fun biometricsAreTurnedOnAfterThePinAndTheFingerprint() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        // The shadow of the platform BiometricManager is set to report that authentication is
        // possible.
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(true)
        val screen = openSetting<BiometricSettingFragment>(R.id.biometricsSetting)
        click(screen.view!!.findViewById<Switch>(R.id.biometric_switch))
        pin()
        // The sensor is the device's part: the match reaches the callback the screen gave the prompt.
        waitFor("the fingerprint prompt") { fragments().any { it.javaClass.simpleName == "BiometricFragment" } }
        fingerprintMatches()
        // The flag is read from the activity's local setting, then the switch must show checked.
        waitFor("biometrics on") { activity.getBiometricsEnable() }
        assertTrue(screen.view!!.findViewById<Switch>(R.id.biometric_switch).isChecked)
    }

    @Test
    fun pinBeforeTheCodeIsStoredAndReadBackByDirectBank() {
        val screen = openSetting<PinInputSettingFragment>(R.id.pin_input_setting)
        val switch = screen.view!!.findViewById<Switch>(R.id.pin_input_setting_switch)
        // The opposite of the starting state, so the test holds whichever way the setting was
        // seeded.
        val wanted = !switch.isChecked
        click(switch)
        pin()
        // The test waits for the key to exist before reading it, since getBoolean on a missing key
        // throws JSONException.
        waitFor("the stored setting") { hanako.has("pin_before_code") }
        assertEquals(wanted, hanako.getBoolean("pin_before_code"))
        waitFor("the local setting") { activity.getAuthForPublishCpmCode() == wanted }
        // force = true asks getDirectBank for fresh data rather than what it may already hold.
        assertEquals(wanted, await(ApiService.getDirectBank(force = true)).data.auth_for_publish_cpm_code)
    }

    @Test
    fun changeDeviceCodeIsShownAndLogsInOnTheNewPhone() {
        val screen = openSetting<ChangeDeviceFragment>(R.id.deviceChange)
        screen.tap(R.id.change_device_button)
        val shown = screen.view!!.findViewById<TextView>(R.id.changeDeviceCode)
        waitFor("the code") { shown.visibility == View.VISIBLE && shown.text.isNotEmpty() }
        val code = hanako.getString("change_device_code")
        // The screen shows the stored code with a space between characters: a code ab12 is shown
        // as "a b 1 2".
        assertEquals(code.toList().joinToString(" "), shown.text.toString())
        await(ApiService.authenticate(code, "hanako01", "Passw0rd!"))
        // After a login that used it, the code is gone from the record.
        assertFalse(hanako.has("change_device_code"))
    }

    /** A field the form refuses: its rule is shown under it and the button stays off. */
    private fun Fragment.refuses(field: Int, button: Int, text: String) {
        type(field, text)
        assertTrue(errorOf(field).isNotEmpty())
        // The button must stay disabled after the bad text has been typed and focus has left the
        // field.
        assertFalse(view!!.findViewById<View>(button).isEnabled)
        // Back asks whether to drop the typed text; yes goes back to the settings.
        activity!!.onBackPressed()
        idle()
        // The most recent AlertDialog is the discard question. Its positive button leaves the
        // form, so the next call to next starts from the settings list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Waits for the settings screen, clicks the given row, and returns the screen that opens.
     * waitForScreen takes T from the return type.
     */
    private inline fun <reified T : Fragment> next(row: Int): T {
        click(backAtSettings().view!!.findViewById(row))
        return waitForScreen()
    }

    @Test
    fun badFormatsAreShownAndKeepTheButtonsOff() {
        // ab, hanako@example and password are each typed into a different form, one after another,
        // returning to the settings list in between.
        openSetting<ChangeLoginIdFragment>(R.id.changeLoginId).refuses(R.id.new_login_id, R.id.save_button_change_id, "ab")
        next<ChangeMailAddressFragment>(R.id.changeMailAddress).refuses(R.id.input_new_email_textview, R.id.send_confirm_codeButton, "hanako@example")
        next<ChangePasswordFragment>(R.id.changePassword).refuses(R.id.input_new_password_view, R.id.save_pw_button, "password")
        backAtSettings()
        // The login ID and password keep their seeded values hanako01 and Passw0rd!.
        assertEquals(listOf("hanako01", "Passw0rd!"), listOf(hanako.getString("login_id"), hanako.getString("password")))
        // No PUT at all, and no POST to the email endpoint, so none of the rejected values reached
        // the server.
        assertFalse(server.state.calls.any { it.startsWith("PUT") || it.startsWith("POST /api/v2/users/self/email") })
    }

    @Test
    fun wrongMailCodeIsShownAndKeepsTheOldAddress() {
        val screen = openSetting<ChangeMailAddressFragment>(R.id.changeMailAddress)
        screen.type(R.id.input_new_email_textview, "hanako.new@example.com")
        screen.tap(R.id.send_confirm_codeButton)
        val code = waitForScreen<ConfirmationCodeFragment>()
        val sent = server.state.sentCodes["hanako.new@example.com"]!!
        // Adds one to each digit, with 9 wrapping to 0. For example, 0479 becomes 1580, so every
        // digit differs from the sent code.
        code.enter(R.id.dummy_input, sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        val label = code.view!!.findViewById<TextView>(R.id.alertLabel)
        waitFor("the error label") { label.visibility == View.VISIBLE }
        assertEquals("確認コードが正しくありません", label.text.toString())
        // The address is unchanged after the wrong code.
        assertEquals("hanako@example.com", hanako.getString("email"))
    }
}
