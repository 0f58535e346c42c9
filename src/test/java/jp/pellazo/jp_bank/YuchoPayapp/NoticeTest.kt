/*
 * Drives the notice features through the UI. Bank notices are put on the device through the
 * popinfo SDK, and shop notices are served by the test server. The tests cover read state and the
 * unread badge, the push token handshake, the screens a tapped notification opens, and the FIDO
 * return deep link. Every test starts from home(), so the main screen comes up from a stored
 * session. Screens are reached by clicking views, and each step waits on fragment or view state
 * because loads and answers arrive asynchronously.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.configuration.ConfigurationFragment
import app.holder.LoadingFragment
import app.info.tabs.AdminInformationFragment
import app.info.tabs.InformationFragment
import app.information.detail.PopinfoMessageFragment
import app.information.detail.ShopNoticeDetailFragment
import app.paymenthistory.PaymentHistoryFragment
import app.qrpayment.result.QrPaymentResultFragment
import app.shop.info.ShopInformationFragment
import app.util.getDeviceToken
import app.util.setFidoAuthenticationParameters
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import jp.iridge.popinfo.sdk.PopinfoUtils
import jp.iridge.popinfo.sdk.data.PopinfoMessage
import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.fcm.FirebaseCloudMessagingService
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class NoticeTest : AppTest() {

    /**
     * The first launch shows the service guide; after skipping it and logging in, the second
     * launch must land on the main screen, so the session has to survive a relaunch.
     */
    private fun home() {
        launch()
        click(waitForScreen<ServiceGuideFragment>().view!!.findViewById(R.id.skipButton))
        logIn()
        launch()
        waitForScreen<MainFragment>()
    }

    /**
     * Stricter than a plain lookup: the screen must be resumed and have a view, so a fragment
     * still being created or already paused does not count.
     */
    private fun waitShown(screen: Class<out Fragment>) =
        waitFor(screen.simpleName) { fragments().any { screen.isInstance(it) && it.isResumed && it.view != null } }

    /**
     * Looks the id up in the activity's whole view tree, so it must be unique among the screens
     * shown at that moment.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun bankAndShopNoticesListAndOpenAndReadingAShopNoticeMarksItRead() {
        home()
        // A bank notice the popinfo server delivered to the device.
        PopinfoUtils.putPopinfoMessage(activity, PopinfoMessage().apply {
            id = 7; title = "メンテナンスのお知らせ"; content = "12月20日2時から5時まで停止します。"; contentType = "text/plain"; category = "bankinfo"
        })
        click(activity.findViewById(R.id.home_tab_bar_information))
        val info = waitForScreen<InformationFragment>()
        val bank = waitForScreen<AdminInformationFragment>().view!!.findViewById<RecyclerView>(R.id.noticeInboxList)
        // childCount counts laid-out rows; exactly one means no other bank notice is listed.
        waitFor("the bank notice") { bank.childCount == 1 }
        click(bank.getChildAt(0))
        val message = waitForScreen<PopinfoMessageFragment>().view!!
        assertEquals("メンテナンスのお知らせ", message.findViewById<TextView>(R.id.popinfo_message_title).text.toString())
        assertEquals("12月20日2時から5時まで停止します。", message.findViewById<TextView>(R.id.popinfo_message).text.toString())
        // The back key does nothing while a loading view (the shop tab's inbox call) is up.
        waitFor("the loading view to go") { fragments().none { it is LoadingFragment } }
        activity.onBackPressed()
        waitFor("the tabs again") { shown<PopinfoMessageFragment>() == null }
        // The shop tab is reached by setting the pager page to the Shop tab's ordinal rather than
        // by tapping the tab.
        info.view!!.findViewById<ViewPager>(R.id.informationPager).currentItem = InformationFragment.Tab.Shop.ordinal
        waitForScreen<ShopInformationFragment>()
        val list = activity.findViewById<RecyclerView>(R.id.shopInformationList)
        // Both conditions are required: the adapter holds the two notices and both rows are laid
        // out, so the view holder lookup for position 0 below is not null.
        waitFor("the notices") { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        val badge = info.view!!.findViewById<TabLayout>(R.id.informationTabs).getTabAt(1)!!.customView!!
            .findViewById<TextView>(R.id.informationTabBadge)
        // The badge on the second tab shows one unread notice out of the two before any is opened.
        assertEquals("1", badge.text.toString())
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("年末セールのお知らせ", first.findViewById<TextView>(R.id.informationListTitle).text.toString())
        // The green dot marks the first notice as unread before it is opened.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.dotGreen).visibility)
        click(first)
        waitForScreen<ShopNoticeDetailFragment>()
        waitFor("the notice") { text(R.id.informationTitle) == "年末セールのお知らせ" }
        assertEquals("日本橋マート", text(R.id.informationShop))
        assertEquals("12月20日から31日まで全品10%引きです。", text(R.id.informationContent))
        // Opening the detail must be recorded on the server. Afterwards the notice's read_by array
        // contains user id 1001, getTop reports an unread count of 0, and the badge is hidden.
        assertTrue(server.state.list("notices").first { it.getString("notice_id") == "n-001" }.getJSONArray("read_by").toString().contains("1001"))
        assertEquals(0, await(ApiService.getTop()).data.unread_notice_count)
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun anOpenedBankNoticeStaysReadAfterTheTabIsReopened() {
        home()
        PopinfoUtils.putPopinfoMessage(activity, PopinfoMessage().apply {
            id = 8; title = "規約改定のお知らせ"; content = "<p>利用規約を<b>改定</b>します。</p>"; contentType = "text/html"; category = "bankinfo"
        })
        // Local helper that reopens the information tab each time and returns the single bank row,
        // so it can be called again after the relaunch.
        fun bankNotice(): View {
            click(activity.findViewById(R.id.home_tab_bar_information))
            val list = waitForScreen<AdminInformationFragment>().view!!.findViewById<RecyclerView>(R.id.noticeInboxList)
            waitFor("the bank notice") { list.childCount == 1 }
            return list.getChildAt(0)
        }
        val row = bankNotice()
        // The list preview shows the HTML body as plain text with its tags removed.
        assertEquals("利用規約を改定します。", row.findViewById<TextView>(R.id.informationListContent).text.toString())
        click(row)
        waitForScreen<PopinfoMessageFragment>()
        // Relaunching rebuilds the screens, so an INVISIBLE dot afterwards shows the read state
        // was kept rather than only held by the old views.
        launch()
        waitForScreen<MainFragment>()
        assertEquals(View.INVISIBLE, bankNotice().findViewById<View>(R.id.dotGreen).visibility)
    }

    @Test
    fun newTokenIsSentAndATappedNotificationOpensItsScreen() {
        home()
        // The service is created through Robolectric so that its callbacks can be invoked
        // directly.
        val service = Robolectric.setupService(FirebaseCloudMessagingService::class.java)
        service.onNewToken("fcm-token-1")
        // The new token must reach both the server's user record and the keystore.
        waitFor("the token sent") { server.state.userByLoginId("hanako01")!!.optString("push_token") == "fcm-token-1" }
        assertEquals("fcm-token-1", KeystoreCrypto().getDeviceToken())
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Each pair is a push payload and the screen its tap must open. Every round checks the
        // notification's text and then the navigation.
        for ((data, screen) in listOf(
            mapOf("diora_push_type" to "notice", "message" to "お店からのお知らせが届きました", "notice_id" to "n-001") to InformationFragment::class.java,
            mapOf("diora_push_type" to "canceled_for_pay", "message" to "お支払いが取り消されました") to PaymentHistoryFragment::class.java,
            mapOf("diora_push_type" to "simple_notify", "message" to "お支払いできませんでした") to QrPaymentResultFragment::class.java,
            mapOf("diora_push_type" to "cpm_result", "message" to "お支払いが完了しました", "receipt_id" to "r-1001-01") to QrPaymentResultFragment::class.java)) {
            // Only the data payload is set, so the assertion below shows the notification text is
            // taken from its message field.
            service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build())
            val shown = notifications.allNotifications.last()
            assertEquals(data["message"], shown.extras.getCharSequence("android.text").toString())
            // The user taps it: the system hands its intent to the activity.
            val before = fragments().filter { screen.isInstance(it) }.toSet()
            // The intent saved in the notification's PendingIntent is delivered to the activity as
            // a new intent, standing for the tap.
            controller.newIntent(shadowOf(shown.contentIntent).savedIntent)
            waitFor(screen.simpleName) { fragments().any { screen.isInstance(it) && it !in before && it.isResumed } }
            idle(500)
        }
        // The cpm_result push carried a receipt id; the server's call log must show a call whose
        // path ends with that id and whose answer was 200.
        assertTrue(server.state.calls.any { it.contains("/r-1001-01 ") && it.endsWith("200") })
    }

    @Test
    fun fidoDeepLinkReturnsToTheSettings() {
        home()
        // The limit change stored its reception number before leaving for the FIDO app.
        activity.setFidoAuthenticationParameters(FidoAuthenticationParameters(42L, 100000L, 300000L, 100000, 300000))
        // A fido deep link, with the parameters stored just before, must bring the settings screen
        // up resumed.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("yuchopay://open?param=fido")))
        waitShown(ConfigurationFragment::class.java)
    }
}
