/*
 * Checks the payment and point history tabs against the server's seeded data. For each test the
 * device's time zone is set to Japan's and restored afterwards. openTab logs the default user in
 * and opens a bottom tab. payNow adds receipts dated now straight into the server's data before
 * the app asks for them, and row scrolls a position into view before reading it. Last month's
 * seeded data is reached through the last-month button, after this month's answer has arrived.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.StartFragment
import app.payment.history.detail.PaymentHistoryDetailFragment
import app.paymenthistory.PaymentHistoryFragment
import app.points.detail.EarnedPointDetailFragment
import app.points.history.EarnedPointHistoryFragment
import app.pointhistory.UsedPointHistoryFragment
import app.ui.paymentstatus.PaymentStatusFragment
import app.util.formatYen
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paymentapi.HistoryApi
import point.pager.PointHistoryFragment
import service.guide.ServiceGuideFragment
import java.time.ZonedDateTime
import java.util.TimeZone
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class HistoryTest : AppTest() {
    private val zone = TimeZone.getDefault()

    /** The device runs on Japan's clock, as the server's months do, so "this month" is one month on both sides. */
    @Before
    fun japanTime() = TimeZone.setDefault(TimeZone.getTimeZone(HistoryApi.JAPAN))

    @After
    fun deviceTime() = TimeZone.setDefault(zone)

    /** Logs hanako in and opens the home shell on one of its bottom tabs. */
    private fun openTab(tabId: Int) {
        launch()
        click(waitForScreen<ServiceGuideFragment>().view!!.findViewById<View>(R.id.skipButton))
        waitForScreen<StartFragment>()
        logIn()
        launch()
        waitForScreen<MainFragment>()
        click(activity.findViewById<View>(tabId))
    }

    private fun list(id: Int): RecyclerView = activity.findViewById(id)

    /** The row at a position, scrolled into view (the test screen is small). */
    private fun row(list: RecyclerView, position: Int): View {
        // Rows off screen have no view holder. Scrolling and one looper run lay the row out, so
        // the lookup finds it.
        list.scrollToPosition(position)
        idle(50)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Records receipts paid now, as the payment endpoints do: copies of a seeded one with new ids and amounts. */
    private fun payNow(vararg amounts: Int) {
        // The seeded receipt is the template, and first throws if it is missing.
        val seed = server.state.list("receipts").first { it.getString("receipt_id") == "r-1001-01" }
        // A JSON round trip copies the seed, leaving the seeded receipt untouched. Each copy is i
        // seconds older than the last, so r-now-0 is the newest.
        amounts.forEachIndexed { i, amount ->
            val receipt = JSONObject(seed.toString()).put("receipt_id", "r-now-$i").put("paid_amount", amount)
                .put("paid_at", HistoryApi.time(ZonedDateTime.now().minusSeconds(i.toLong())))
            // Written into the server's data directly, so the app sees the new receipts on its
            // next request.
            server.state.data.getJSONArray("receipts").put(receipt)
        }
    }

    private fun openLastMonthOfPaymentHistory(): RecyclerView {
        openTab(R.id.home_tab_bar_payment_history)
        waitForScreen<PaymentHistoryFragment>()
        // The server logs a call before it answers: wait for the screen to have this month's answer.
        waitFor("this month's answer") { text(R.id.toolbar_subtitle).isNotEmpty() }
        click(activity.findViewById(R.id.last_month_area))
        val list = list(R.id.payment_history_list)
        // Four items: last month's three receipts plus the sum row above them.
        waitFor("last month's receipts") { list.adapter!!.itemCount == 4 }
        return list
    }

    @Test
    fun paymentHistoryShowsLastMonthsReceiptsWithTheirSum() {
        val list = openLastMonthOfPaymentHistory()
        // The subtitle counts the three receipts.
        waitFor("the month's count line") { text(R.id.toolbar_subtitle).contains("3") }
        // Row 0 holds the month's sum: 1500 + 2300 − 100 = 3700 yen.
        assertEquals(formatYen(1500 + 2300 - 100), row(list, 0).findViewById<TextView>(R.id.payment_sum).text)
        assertEquals("中央郵便局", row(list, 1).findViewById<TextView>(R.id.receiptShop).text)
    }

    @Test
    fun aMonthWithoutReceiptsShowsTheZeroLabel() {
        openTab(R.id.home_tab_bar_payment_history)
        waitForScreen<PaymentHistoryFragment>()
        val zero = activity.findViewById<TextView>(R.id.payment_history_zero_label)
        // With no receipts this month, the zero label shows and the list is made invisible, though
        // it keeps its space.
        waitFor("the zero label") { zero.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list(R.id.payment_history_list).visibility)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // Adds 35 receipts paid now, at 100 to 134 yen.
        payNow(*IntArray(35) { 100 + it })
        openTab(R.id.home_tab_bar_payment_history)
        waitForScreen<PaymentHistoryFragment>()
        val list = list(R.id.payment_history_list)
        // The first page is 31 items: 30 receipts plus the sum row.
        waitFor("the first page") { list.adapter!!.itemCount == 31 }
        list.scrollToPosition(30)
        // Reaching the last row loads the other five receipts: 35 receipts plus the sum row make
        // 36.
        waitFor("the second page") { list.adapter!!.itemCount == 36 }
    }

    @Test
    fun receiptRowOpensItsDetail() {
        val list = openLastMonthOfPaymentHistory()
        idle(100)
        // Row 1 is the first receipt under the sum row, and its non_first_item area opens the
        // detail.
        click(row(list, 1).findViewById(R.id.non_first_item))
        val detail = waitForScreen<PaymentHistoryDetailFragment>()
        // The detail is filled in from the server, so the receipt number is waited for.
        waitFor("the receipt") { detail.view!!.findViewById<TextView>(R.id.payment_detail_receipt_id).text == "T20003" }
        assertEquals(formatYen(2200), detail.view!!.findViewById<TextView>(R.id.payment_detail_price).text)
        // The receipt has two line items.
        assertEquals(2, detail.view!!.findViewById<RecyclerView>(R.id.item_area).adapter!!.itemCount)
    }

    @Test
    fun usageStatusSumsThisMonthAndTodayAgainstTheLimits() {
        // Two receipts paid now: 1200 + 300 = 1500 yen, both for today and for this month.
        payNow(1200, 300)
        openTab(R.id.home_tab_bar_payment_history)
        waitForScreen<PaymentHistoryFragment>()
        click(activity.findViewById(R.id.buttonArea))
        waitForScreen<PaymentStatusFragment>()
        waitFor("the usage") { activity.findViewById<TextView>(R.id.daily_price)?.text == formatYen(1500) }
        assertEquals(formatYen(1500), text(R.id.month_price))
        assertEquals(formatYen(300000), text(R.id.month_limit_price))
        assertEquals(formatYen(100000), text(R.id.daily_limit_price))
        // Last month's total is the same 3700 yen as the history's sum row, shown against the
        // monthly limit.
        assertEquals("${formatYen(3700)} / ${formatYen(300000)}", text(R.id.last_month_chart_percent_limit))
    }

    private fun openLastMonthOfPointHistory() {
        openTab(R.id.home_tab_bar_point_history)
        waitForScreen<PointHistoryFragment>()
        waitForScreen<EarnedPointHistoryFragment>()
        // The call log shows this month's point uses were requested before months are switched.
        // The trailing space limits the match to that exact path.
        waitFor("this month's points") { server.state.calls.any { it.startsWith("GET /api/v2/users/self/points/use ") } }
        click(activity.findViewById(R.id.last_month_area))
    }

    @Test
    fun pointHistoryShowsLastMonthsGrantsAndUses() {
        openLastMonthOfPointHistory()
        val earned = list(R.id.earned_point_history_list)
        waitFor("the grants") { earned.adapter!!.itemCount == 3 }
        idle(100)
        // The row's text has more around the number, so the digits and commas are cut out before
        // comparing.
        assertEquals("1,200", Regex("[0-9,]+").find(row(earned, 0).findViewById<TextView>(R.id.earned_point_text).text)!!.value)
        assertEquals("新規登録キャンペーン", row(earned, 1).findViewById<TextView>(R.id.receipt_title).text)
        // The second tab holds the used points.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitForScreen<UsedPointHistoryFragment>()
        val used = list(R.id.use_point_history_list)
        waitFor("the uses") { used.adapter!!.itemCount == 2 }
        idle(100)
        assertEquals("中央郵便局", row(used, 1).findViewById<TextView>(R.id.receipt_title).text)
    }

    @Test
    fun earnedPointRowOpensItsDetailWithTheCampaigns() {
        openLastMonthOfPointHistory()
        val earned = list(R.id.earned_point_history_list)
        waitFor("the grants") { earned.adapter!!.itemCount == 3 }
        idle(100)
        // The third grant opens its detail, which shows the shop, the amount paid and two
        // campaigns.
        click(row(earned, 2).findViewById(R.id.item_area))
        val detail = waitForScreen<EarnedPointDetailFragment>()
        assertEquals("ゆうちょ商店", detail.view!!.findViewById<TextView>(R.id.point_earned_shop).text)
        assertEquals(formatYen(1500), detail.view!!.findViewById<TextView>(R.id.used_price_text).text)
        assertEquals(2, detail.view!!.findViewById<RecyclerView>(R.id.point_campaign_list).adapter!!.itemCount)
    }
}
