/*
 * Robolectric tests that drive the app through its home shell and check both the screens and the
 * in-memory server state. Each test first calls home(), which goes through the service guide, logs
 * in, and relaunches from the stored session. Home() can edit the user's server record before the
 * login. The tests then move around by the tab bar, the side menu and direct setRootContainer
 * calls. They assert on what the views show and on what server.state recorded: calls, issued
 * payment codes, one-time codes and user fields. A change to the user record has to be passed into
 * home(), because later edits miss the login that already happened.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.alert.ReauthAlertFragment
import app.alert.SystemAnnounceAlertFragment
import app.configuration.ConfigurationFragment
import app.help.HelpFragment
import app.home.HomeFragment.ScreenIndex
import app.info.tabs.InformationFragment
import app.login.StartFragment
import app.payment.setting.PaymentSettingWebFragment
import app.paymenthistory.PaymentHistoryFragment
import app.pin.PinFragment
import app.pointrate.PointRateFragment
import app.qrcode.QrPaymentFragment
import app.qrpayment.result.QrPaymentResultFragment
import app.shop.map.ShopMapFragment
import app.shop.map.ShopSearchFragment
import app.ui.balance.BalanceBottomDialog
import app.ui.dialog.CustomDialog
import app.zalvetra.ZalveTraFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paymentapi.HomeApi
import point.pager.PointHistoryFragment
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /** First start, the guide skipped, logged in, started again from the stored session. */
    private fun home(user: (org.json.JSONObject) -> Unit = {}): MainFragment {
        launch()
        click(waitForScreen<ServiceGuideFragment>().view!!.findViewById(R.id.skipButton))
        // The callback gets the record from userByLoginId before logIn, so flags it sets, such as
        // pin_before_code or reauth_required, apply to the session that follows.
        user(server.state.userByLoginId("hanako01")!!)
        logIn()
        // launchMode is static on RootActivity and would still hold the first run's value, so it
        // is reset here so that the second launch() takes the normal-start path.
        RootActivity.launchMode = RootActivity.LaunchMode.normalStart // as a new process starts
        launch()
        // The screen type is inferred from the MainFragment return type.
        return waitForScreen()
    }

    /**
     * Unlike waitForScreen, this takes the class at runtime, so the loops below can pass it from a
     * list. It also requires the fragment to be resumed with a view, not merely present.
     */
    private fun waitShown(screen: Class<out Fragment>) =
        waitFor(screen.simpleName) { fragments().any { screen.isInstance(it) && it.isResumed && it.view != null } }

    @Test
    fun tabsAndMenuReachEachScreenAndLogoutReturnsToTheStart() {
        home()
        // The QR payment tab is the shell's first page, so waiting for it makes sure the shell has
        // settled before the tabs are switched.
        waitShown(QrPaymentFragment::class.java)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.home_tab_bar)
        for ((id, screen) in listOf(
            R.id.home_tab_bar_payment_history to PaymentHistoryFragment::class.java,
            R.id.home_tab_bar_point_history to PointHistoryFragment::class.java,
            R.id.home_tab_bar_information to InformationFragment::class.java,
            R.id.home_tab_bar_qr_payment to QrPaymentFragment::class.java)) {
            // The list ends on the QR tab, so the menu loop starts from the same state the shell
            // opened in.
            tabs.selectedItemId = id
            waitShown(screen)
        }
        val menu = activity.findViewById<NavigationView>(R.id.main_menu).menu
        for ((id, screen) in listOf(
            R.id.home_menu_point_rate to PointRateFragment::class.java,
            R.id.home_menu_shop_map to ShopMapFragment::class.java,
            R.id.home_menu_shop_search to ShopSearchFragment::class.java,
            R.id.home_menu_configuration to ConfigurationFragment::class.java,
            R.id.home_menu_help to HelpFragment::class.java,
            R.id.home_menu_point to PointHistoryFragment::class.java,
            R.id.home_menu_payment_history to PaymentHistoryFragment::class.java,
            R.id.home_menu_information to InformationFragment::class.java,
            R.id.home_menu_qr_payment to QrPaymentFragment::class.java)) {
            // performIdentifierAction with flags 0 runs the item's action as if the user had
            // chosen it from the drawer.
            menu.performIdentifierAction(id, 0)
            waitShown(screen)
        }
        // The payment flows open the shell on the reader tab or on a payment result.
        activity.setRootContainer(MainFragment().withArgument(MainFragment.Argument(ScreenIndex.qrRead, QrPaymentFragment.Argument(QrPaymentFragment.TabIndex.QrRead))))
        // The reader is page index 1 of the ViewPager. The safe call covers the moment when the
        // new root has no pager yet.
        waitFor("the reader tab") { activity.findViewById<ViewPager>(R.id.viewPager)?.currentItem == 1 }
        for (index in listOf(ScreenIndex.qrResult, ScreenIndex.barcodeResult)) {
            // Both indices get the same cpm result carrying an error detail, so only the shell's
            // ScreenIndex differs between the two rounds.
            val result = QrPaymentResultFragment.Argument(QrPaymentResultFragment.ResultType.cpm.code, errorDetail = "残高が不足しています")
            activity.setRootContainer(MainFragment().withArgument(MainFragment.Argument(index, result)))
            // A non-null parent means the result view is attached to the hierarchy, not just that
            // the fragment exists.
            waitFor("the $index screen") { shown<QrPaymentResultFragment>()?.let { it.view!!.parent != null } == true }
        }
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(R.id.home_menu_logout, 0)
        waitFor("the logout question") { fragments().any { it is CustomDialog } }
        // last() takes the newest CustomDialog in case an earlier one is still in the fragment
        // list.
        val dialog = fragments().filterIsInstance<CustomDialog>().last().dialog as AlertDialog
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        waitForScreen<StartFragment>()
        // Calls are logged as "METHOD path -> status", so this proves the server accepted the
        // DELETE that ends the session.
        assertTrue(server.state.calls.contains("DELETE /api/v2/users/self/authentication -> 200"))
    }

    private fun Fragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /** Taps the page before a code; the PIN, when asked for, is typed into the sheet's hidden input. */
    private fun showCode(page: ZalveTraFragment, pin: String?) {
        // The code page is tapped only after the reauth check has returned 200, so the start-up
        // requests are done before the code flow begins.
        waitFor("the start-up checks") { server.state.calls.contains("GET /api/v2/users/self/bank_api/reauth -> 200") }
        click(page.view!!.findViewById(R.id.constraintLayoutPreqr))
        // A null pin stands for a user with the PIN step turned off, where no PIN screen is
        // expected.
        if (pin != null) {
            val input = waitForScreen<PinFragment>().view!!.findViewById<EditText>(R.id.dummy_input)
            // Each digit is appended separately, with idle() between, so the PIN screen handles
            // one text change per keystroke.
            pin.forEach { input.append(it.toString()); idle() }
        }
        val qr = page.view!!.findViewById<View>(R.id.ScrollLayoutQr)
        waitFor("the payment code") { qr.visibility == View.VISIBLE }
        // Once the code is visible, the PIN screen must already have closed.
        assertNull(shown<PinFragment>())
    }

    @Test
    fun paymentCodeIsIssuedAfterThePinWithThePointsToUseAndShownUntilItExpires() {
        home()
        val page = waitForScreen<ZalveTraFragment>()
        // The shown balance is formatted with a thousands separator and a P suffix, so 1200 points
        // read "1,200P".
        waitFor("the points balance") { page.text(R.id.possession_point_preqr_label) == "1,200P" }
        // Turning points on before the code is issued makes the whole 1200-point balance the
        // use_point checked below.
        click(page.view!!.findViewById(R.id.use_mynupoint_group_preqr))
        showCode(page, "123456")
        // single() fails unless exactly one payment code was issued.
        val code = server.state.list("payment_codes").single()
        assertEquals("1001", code.getString("user_id"))
        assertEquals(1200, server.state.userByLoginId("hanako01")!!.getInt("use_point"))
        // The shown number is the bar code split into four-character groups joined by spaces, for
        // example "1234567890123456" becomes "1234 5678 9012 3456".
        assertEquals(code.getString("bar_code").chunked(4).joinToString(" "), page.text(R.id.textViewQrBarcodeNumber))
        assertTrue((page.view!!.findViewById<ImageView>(R.id.imageViewQr).drawable as BitmapDrawable).bitmap.width > 0)
        // The countdown starts at five minutes.
        assertEquals("有効期限 残り05:00", page.text(R.id.textViewQrExpire))
        idle(60_000)
        // A minute or more has passed on the app's clock (background work can move it on too).
        waitFor("a minute less") { page.text(R.id.textViewQrExpire).let { it.startsWith("有効期限 残り0") && it <= "有効期限 残り04:00" } }
        // Points turned off on the shown code: the till takes none.
        click(page.view!!.findViewById(R.id.use_mynupoint_group))
        // The switch on the shown code updates the server record, so use_point drops from 1200 to
        // 0.
        waitFor("the points off") { server.state.userByLoginId("hanako01")!!.getInt("use_point") == 0 }
        // consumePaymentCode plays the till and returns the points it would take for this bar
        // code.
        assertEquals(0, HomeApi.consumePaymentCode(server.state, code.getString("bar_code")).getInt("use_point"))
        // At the end of the countdown the shell comes back with the code page before a code.
        idle(241_000)
        // The identity check demands a new ZalveTraFragment instance, not the old page with its
        // state changed.
        waitFor("a new code page") { shown<ZalveTraFragment>().let { it != null && it !== page } }
        assertEquals(View.GONE, shown<ZalveTraFragment>()!!.view!!.findViewById<View>(R.id.ScrollLayoutQr).visibility)
    }

    @Test
    fun userWhoTurnedThePinOffGetsTheCodeAtOnce() {
        home { it.put("pin_before_code", false) }
        // waitForScreen infers ZalveTraFragment from showCode's parameter. A null PIN means no PIN
        // screen may appear.
        showCode(waitForScreen(), null)
        // Points were never turned on here, so the issued code carries use_point 0.
        assertEquals(0, HomeApi.consumePaymentCode(server.state, server.state.list("payment_codes").single().getString("bar_code")).getInt("use_point"))
    }

    @Test
    fun systemAnnouncementInForceOpensItsAlert() {
        home()
        val page = waitForScreen<ZalveTraFragment>()
        val group = page.view!!.findViewById<View>(R.id.system_information_group)
        // The announcement group stays hidden until the server's announcement has loaded.
        waitFor("the announcement") { group.visibility == View.VISIBLE }
        assertEquals("システムメンテナンスのお知らせ", page.text(R.id.system_information_title))
        click(group)
        val alert = waitForScreen<SystemAnnounceAlertFragment>()
        assertTrue(alert.text(R.id.alert_message).startsWith("毎月第2日曜日"))
        click(alert.view!!.findViewById(R.id.ok_button))
        waitFor("the alert to close") { shown<SystemAnnounceAlertFragment>() == null }
    }

    @Test
    fun balanceTabShowsTheBankBalanceInASheet() {
        home()
        waitForScreen<ZalveTraFragment>()
        // The balance tab opens a bottom sheet on top of the shell instead of switching pages.
        activity.findViewById<BottomNavigationView>(R.id.home_tab_bar).selectedItemId = R.id.home_tab_bar_balance
        val sheet = waitForScreen<BalanceBottomDialog>()
        waitFor("the balance") { sheet.view!!.findViewById<View>(R.id.balance_area).visibility == View.VISIBLE }
        // The balance is shown with the yen sign and thousands separators.
        assertEquals("￥50,000", sheet.text(R.id.balance))
        click(sheet.view!!.findViewById(R.id.close_text))
        waitFor("the sheet to close") { shown<BalanceBottomDialog>() == null }
    }

    @Test
    fun reauthRequiredShowsTheAlertWhichOpensTheBankPageWithAOneTimeCode() {
        // With reauth_required set before login, the alert comes up over the home shell without
        // any tap.
        home { it.put("reauth_required", true) }
        val alert = waitForScreen<ReauthAlertFragment>()
        assertEquals(activity.getString(R.string.msg1054), alert.text(R.id.alert_message))
        click(alert.view!!.findViewById(R.id.ok_button))
        val page = waitForScreen<PaymentSettingWebFragment>()
        // OK first fetches a one-time code, then opens the bank page with it.
        assertTrue(server.state.calls.contains("GET /api/v2/system/onetime_code -> 200"))
        // The code is stored under "onetime:" plus the user id, and the page URL must end with it.
        assertTrue(page.url.endsWith(server.state.sentCodes["onetime:1001"]!!))
        assertNull(shown<ReauthAlertFragment>())
    }

    @Test
    fun pointRateShowsTheNormalRateAndTheCampaignsInForce() {
        home()
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(R.id.home_menu_point_rate, 0)
        val screen = waitForScreen<PointRateFragment>()
        val list = screen.view!!.findViewById<RecyclerView>(R.id.campaign_list)
        waitFor("the campaigns") { list.childCount > 0 }
        // The normal rate is shown as a percentage with two decimals.
        assertEquals("0.50%", screen.text(R.id.normal_point_percentage))
        // Exactly one campaign is in force, so the adapter has one item.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("はじめてのお支払いキャンペーン", list.getChildAt(0).findViewById<TextView>(R.id.point_campaign_name).text.toString())
        assertFalse(list.getChildAt(0).findViewById<TextView>(R.id.point_campaign_period).text.isEmpty())
    }
}
