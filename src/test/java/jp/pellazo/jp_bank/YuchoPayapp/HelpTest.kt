/*
 * Checks the help menu's screens and account deletion against the local server. menu logs the
 * default user in and opens a drawer item, and help goes one step further into a help row. loaded
 * reads the address a screen's web view was asked to load. Pages with web content are checked by
 * that address only, while the inquiry and deletion tests also check what the server stored.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.delete.DeleteAccountCompletionFragment
import app.account.delete.DeleteAccountConfirmFragment
import app.account.delete.DeleteAccountFragment
import app.configuration.ConfigurationFragment
import app.help.HelpFragment
import app.help.HelpInquiryFragment
import app.help.HelpListFragment
import app.help.PrivacyPolicyFragment
import app.help.license.LicenseFragment
import app.login.StartFragment
import app.util.getUsrToken
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import com.google.android.material.navigation.NavigationView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class HelpTest : AppTest() {
    /** Start → log in → home → the drawer's item. */
    private inline fun <reified T : Fragment> menu(item: Int): T {
        launch()
        waitForScreen<ServiceGuideFragment>().view!!.findViewById<View>(R.id.skipButton).performClick()
        logIn()
        // The login goes through the API client, and this second launch starts the app again as a
        // logged-in user.
        launch()
        waitForScreen<MainFragment>()
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(item, 0)
        return waitForScreen()
    }

    /** Help menu → the row → the next screen. */
    private inline fun <reified T : Fragment> help(row: Int): T {
        // The help row is clicked on the help menu, and the screen it leads to is returned.
        click(menu<HelpFragment>(R.id.home_menu_help).view!!.findViewById(row))
        return waitForScreen()
    }

    /** The pages are outside web sites: the job ends with the web view asked to load the address. */
    private fun Fragment.loaded(): String? = shadowOf(view!!.findViewById<WebView>(R.id.common_web_view)).lastLoadedUrl

    @Test
    fun faqListOpensInTheWebView() {
        // The FAQ row must ask the web view for the help list's address.
        assertEquals(ContentsUrl.helpList.rawValue, help<HelpListFragment>(R.id.helpList).loaded())
    }

    @Test
    fun privacyPolicyOpensInTheWebView() {
        assertEquals(ContentsUrl.privacyPolicy.rawValue, help<PrivacyPolicyFragment>(R.id.helpPrivacyPolicy).loaded())
    }

    @Test
    fun termsOpenInTheBrowser() {
        click(menu<HelpFragment>(R.id.home_menu_help).view!!.findViewById(R.id.helpTerms))
        // Robolectric records the started intent instead of opening a browser. Terms must go out
        // as a view intent carrying their address.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(ContentsUrl.terms.rawValue, intent.dataString)
    }

    @Test
    fun licencesAreShown() {
        val text = help<LicenseFragment>(R.id.helpLicense).view!!.findViewById<TextView>(R.id.license_text).text
        // The licence text must list the AndroidX libraries.
        assertTrue(text.contains("AndroidX"))
    }

    @Test
    fun inquiryIsSentAndBackAtHelp() {
        val form = help<HelpInquiryFragment>(R.id.helpInquiry)
        // The question is put into the field directly, and the looper then runs so the form sees
        // it.
        form.view!!.findViewById<EditText>(R.id.editInquiry).setText("ポイントの有効期限を教えてください。")
        idle()
        click(form.view!!.findViewById(R.id.submitButton))
        // The thank-you dialog appears only after the server has answered.
        waitFor("the thanks") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Confirming the dialog returns to the help menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForScreen<HelpFragment>()
        val contact = server.state.list("contacts").last()
        // The inquiry is stored under the logged-in user's id.
        assertEquals("1001", contact.getString("user_id"))
        assertEquals("ポイントの有効期限を教えてください。", contact.getString("content"))
    }

    @Test
    fun deletedAccountIsClearedAndCanNoLongerLogIn() {
        val page = menu<ConfigurationFragment>(R.id.home_menu_configuration).let {
            click(it.view!!.findViewById(R.id.delete_account))
            waitForScreen<DeleteAccountFragment>()
        }
        // The deletion page is web content as well, checked by its address.
        assertEquals(ContentsUrl.deleteAcount.rawValue, page.loaded())
        click(page.view!!.findViewById(R.id.delete_account_button))
        val confirm = waitForScreen<DeleteAccountConfirmFragment>()
        // The reason picker puts the chosen label into the field.
        confirm.view!!.findViewById<ValidationTextFieldView>(R.id.delete_account_reason_type_field).textField
            .setText(activity.getString(R.string.msg1192))
        // The looper runs so the screen takes in the reason before it is confirmed.
        idle()
        click(confirm.view!!.findViewById(R.id.delete_account_confirmation_button))
        click(waitForScreen<DeleteAccountCompletionFragment>().view!!.findViewById(R.id.delete_account_completion_button))
        // After deletion the app falls back to the start screen.
        waitForScreen<StartFragment>()
        val user = server.state.userByLoginId("hanako01")!!
        // The server keeps the user record but marks it as left, with the detail code for the
        // chosen reason.
        assertEquals(listOf("leaved", "02"), listOf(user.getString("user_status"), user.getString("leaved_detail_code")))
        // The stored user token must be gone from the keystore.
        assertNull(KeystoreCrypto().getUsrToken())
        // The old credentials must no longer log in, and awaitError fails the test if they do.
        awaitError(ApiService.login("hanako01", "Passw0rd!"))
    }
}
