/*
 * Covers paying from the app against the test server. Cases include a merchant QR with a typed
 * amount and points, a payment slip read as a barcode, and a QR item bought twice. Others are an
 * invoice opened by deep link, a payment answered after a relaunch, a wrong PIN and a balance too
 * low. Helpers replay the user's steps in order: home() logs in, read() feeds decoded codes to the
 * reader, swipe() confirms, enterPin() authorises and waitForResult() waits out the app's delay.
 * Outcomes are checked both on screen and in the server state: receipts, balances, points and the
 * call log.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.alert.PayAlertFragment
import app.holder.LoadingFragment
import app.paymenthistory.PaymentHistoryFragment
import app.pin.PinFragment
import app.qrcode.QrPaymentFragment
import app.qrcode.pay.QrCodeManager
import app.qrpayment.read.QrReadFragment
import app.qrpayment.result.QrPaymentResultFragment
import app.util.formatYen
import app.util.singleWithLoadingView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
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
import app.barcode.confirm.QrPaymentConfirmFragment as SlipConfirmFragment
import app.home2.HomeFragment as MainFragment
import app.qrcode.pay.QrPaymentConfirmFragment as QrConfirmFragment

@RunWith(RobolectricTestRunner::class)
class PayTest : AppTest() {
    /**
     * Codes handed to the reader as decoded text or passed in a deep link; the slip is read as
     * CODE_128 and the others as QR codes.
     */
    private val cafe = "JPQR-STATIC-YUBINCAFE-0001"
    private val coffee = "SELFPAY-YUBINCAFE-COFFEE"
    private val invoice = "INVOICE-YUBINWATER-2026-04"
    private val slip = "91912345678901234567890123456789012345678901"

    /**
     * Users are looked up in the server's state; the !! makes an unknown login id fail the test at
     * once.
     */
    private fun user(loginId: String) = server.state.userByLoginId(loginId)!!
    /**
     * Reads the balance of the server-side bank account, so it shows what a payment actually
     * withdrew.
     */
    private fun balance(loginId: String = "hanako01") = user(loginId).getJSONObject("bank_account").getInt("balance")
    private fun Fragment.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /** Start screen once, then the main screen from a stored session. */
    private fun home(loginId: String = "hanako01", password: String = "Passw0rd!") {
        // Camera permission is granted before launch so the reader screen can open its camera
        // view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        launch()
        click(waitForScreen<ServiceGuideFragment>().view!!.findViewById(R.id.skipButton))
        logIn(loginId, password)
        launch()
        waitForScreen<MainFragment>()
    }

    /** The reader tab; the camera is the device's part: its decode result goes to the callback the screen gave the scanner. */
    private fun read(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, times: Int = 1) {
        waitForScreen<QrPaymentFragment>().view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val camera = waitForScreen<QrReadFragment>().view!!.findViewById<BarcodeView>(R.id.cameraView)
        // The scanner's private callback field is read by reflection, so results can be injected
        // without a camera.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(camera) as BarcodeCallback
        repeat(times) {
            if (it > 0) Thread.sleep(520) // reads of a slip count only half a second apart
            // A result with no raw bytes and no points carries only the text and the format.
            callback.barcodeResult(BarcodeResult(Result(text, null, null, format), null))
            idle()
        }
    }

    /** Drags the swipe button's knob past its end and lets go. */
    private fun swipe(screen: Fragment) {
        val knob = screen.view!!.findViewById<View>(R.id.swipeButtonCashout).findViewById<View>(R.id.imageViewButton)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // An x of 100000 lies far past the knob's track, so the move and release end beyond
            // its end; every event is made at time 0 with y of 10.
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100000f, 10f, 0))
        }
        idle()
    }

    /** Types the PIN into the sheet's hidden input, digit by digit. */
    private fun enterPin(pin: String): PinFragment {
        val sheet = waitForScreen<PinFragment>()
        val input = sheet.view!!.findViewById<EditText>(R.id.dummy_input)
        // Each digit is appended on its own with an idle between, so the sheet reacts to one digit
        // at a time.
        pin.forEach { input.append(it.toString()); idle() }
        return sheet
    }

    /** The screen's own manager holds the price it was answered; until then the field shows the QR detail's. */
    private fun waitForPrice(screen: Fragment) = QrConfirmFragment::class.java.getDeclaredField("viewModel").apply { isAccessible = true }
        .get(screen).let { waitFor("the price") { (it as QrCodeManager).qrCodePayTranModel != null } }

    /** The QR payment waits 3 s after device profiling before it answers, as the app does. */
    private fun waitForResult(): QrPaymentResultFragment {
        // 3100 ms leaves 100 ms beyond the app's 3 s wait before the result screen is looked for.
        Thread.sleep(3100)
        return waitForScreen()
    }

    /** The confirm screen of the café's QR code, which asks for a typed amount. */
    private fun cafeConfirm(): QrConfirmFragment {
        home()
        read(cafe)
        val confirm = waitForScreen<QrConfirmFragment>()
        // Waiting for the shop name ensures the QR detail has loaded before an amount is typed.
        waitFor("the shop") { confirm.text(R.id.textViewShop) == "ゆうちょカフェ 丸の内店" }
        return confirm
    }

    @Test
    fun merchantQrWithTypedAmountIsPaidWithPointsAndPin() {
        val confirm = cafeConfirm()
        // The points option is tapped only once the balance of 1,200 points is shown.
        waitFor("the points") { confirm.text(R.id.possession_point_label).contains("1,200") }
        click(confirm.view!!.findViewById(R.id.use_mynupoint_group))
        // Focus is taken first, then the amount is appended to the editable text as typing would.
        confirm.view!!.findViewById<EditText>(R.id.editTextAmount).apply { requestFocus(); editableText.append("3000") }
        idle()
        swipe(confirm)
        enterPin("123456")
        val result = waitForResult()
        waitFor("the receipt") { result.text(R.id.textViewPrice) == formatYen(3000) }
        val receipt = server.state.list("receipts").last()
        assertEquals(receipt.getString("trade_code"), result.text(R.id.textViewNumber))
        assertEquals("jpqr_static_qr", receipt.getString("payment_type"))
        assertEquals(1200, receipt.getInt("point_amount"))
        assertTrue(result.text(R.id.used_point_label).contains("1,200"))
        // Worked numbers: 3000 yen less 1200 points leaves 1800 taken from the 50000 balance.
        assertEquals(50000 - 1800, balance())
        assertEquals(9, user("hanako01").getInt("points")) // 1200 spent, 0.5% of the 1,800 yen from the bank granted
        // The last two point history entries for user 1001 must be the use followed by the grant,
        // in that order.
        assertEquals(listOf("use", "grant"), server.state.list("point_history").filter { it.optString("user_id") == "1001" }.takeLast(2).map { it.getString("type") })
    }

    @Test
    fun deletingTheTypedAmountDisablesTheSwipe() {
        val confirm = cafeConfirm()
        val amount = confirm.view!!.findViewById<EditText>(R.id.editTextAmount).apply { requestFocus(); editableText.append("3000") }
        idle()
        val button = confirm.view!!.findViewById<View>(R.id.swipeButtonCashout)
        assertTrue(button.isEnabled)
        repeat(4) { amount.editableText.delete(amount.length() - 1, amount.length()); idle() } // back to "￥", shown as ￥0
        assertEquals(formatYen(0), amount.text.toString())
        // At zero the swipe button is disabled, and a swipe on it must open no PIN sheet.
        assertFalse(button.isEnabled)
        swipe(confirm)
        assertNull(shown<PinFragment>())
    }

    @Test
    fun paymentSlipIsReadByBarcodeAndPaid() {
        home()
        // The slip is read three times, spaced by read()'s 520 ms pause.
        read(slip, BarcodeFormat.CODE_128, times = 3)
        val confirm = waitForScreen<SlipConfirmFragment>()
        assertEquals("ゆうちょ電力", confirm.text(R.id.textViewShop))
        // The confirm screen shows 5510; the result also shows a 110 yen fee, and the balance
        // falls by exactly 5510.
        assertEquals(formatYen(5510), confirm.text(R.id.textViewAmount))
        waitFor("the points") { confirm.text(R.id.possession_point_label).isNotEmpty() }
        swipe(confirm)
        enterPin("123456")
        // The slip result is awaited directly, without the 3 s pause used for QR payments.
        val result = waitForScreen<QrPaymentResultFragment>()
        waitFor("the receipt") { result.text(R.id.textViewPrice) == formatYen(5510) }
        assertEquals(slip, result.text(R.id.textViewBarcode))
        assertEquals(formatYen(110), result.text(R.id.fee_amount_label))
        assertEquals(50000 - 5510, balance())
        assertTrue(server.state.list("payment_slips").first { it.getString("barcode") == slip }.getBoolean("paid"))
        val link = result.view!!.findViewById<TextView>(R.id.inquiry_link)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).last().onClick(link)
        waitForScreen<PayAlertFragment>()
    }

    @Test
    fun resultShowsTheReceiptOfTwoItemsAndLeadsToTheHistory() {
        home()
        read(coffee)
        val confirm = waitForScreen<QrConfirmFragment>()
        waitForPrice(confirm)
        // The unit price must be known first; one tap on plus raises the quantity to two, for a
        // total of 900.
        click(confirm.view!!.findViewById(R.id.imageButtonPlus))
        waitFor("the price of two") { confirm.text(R.id.textViewAmount) == formatYen(900) }
        swipe(confirm)
        enterPin("123456")
        val result = waitForResult()
        waitFor("the receipt") { result.text(R.id.textViewPrice) == formatYen(900) }
        val receipt = server.state.list("receipts").last()
        assertEquals(2, receipt.getJSONArray("receipt_items").getJSONObject(0).getInt("qty"))
        // The result screen must have fetched the new receipt by its id, and the server must have
        // answered with 200.
        assertTrue(server.state.calls.contains("GET /api/v2/receipts/${receipt.getString("receipt_id")} -> 200"))
        assertEquals("ゆうちょカフェ 丸の内店", result.text(R.id.shopName))
        click(result.view!!.findViewById(R.id.buttonHistory))
        waitForScreen<PaymentHistoryFragment>()
    }

    @Test
    fun qrDeepLinkOpensThePaymentAfterReauthentication() {
        home()
        // The invoice code travels in the link's param query value.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("yuchopay://pay?param=$invoice")))
        val confirm = waitForScreen<QrConfirmFragment>()
        waitForPrice(confirm)
        // Opening the deep link must call the bank reauth endpoint.
        assertTrue(server.state.calls.contains("GET /api/v2/users/self/bank_api/reauth -> 200"))
        assertEquals("ゆうちょ市水道局", confirm.text(R.id.textViewShop))
        assertEquals("水道料金 4月分", confirm.text(R.id.textViewPaymentName))
        assertEquals(formatYen(5500), confirm.text(R.id.textViewAmount))
    }

    @Test
    fun paymentSentBeforeTheAppIsOpenedAgainEndsBehindItsOwnLoadingView() {
        home()
        read(invoice)
        val confirm = waitForScreen<QrConfirmFragment>()
        waitForPrice(confirm)
        swipe(confirm)
        enterPin("123456")
        waitFor("the payment sent") { server.state.calls.any { it.startsWith("POST /api/v2/qr_codes/pay/") } }
        // The first activity is kept, so it and the relaunched one can both be checked for
        // leftover loading views.
        val first = activity
        launch() // the app opened again while the answer is held back
        await(ApiService.getPointsBalance().singleWithLoadingView()) // and a call of its own meanwhile
        val result = waitForResult()
        waitFor("the receipt") { result.text(R.id.textViewPrice) == formatYen(5500) }
        // Once the payment ends, no LoadingFragment may remain in either activity's fragment
        // manager.
        assertTrue(listOf(first, activity).all { fragments(it.supportFragmentManager).none { f -> f is LoadingFragment } })
    }

    @Test
    fun wrongPinIsRefusedAndNothingIsPaid() {
        home()
        read(invoice)
        val confirm = waitForScreen<QrConfirmFragment>()
        waitForPrice(confirm)
        swipe(confirm)
        val sheet = enterPin("123457")
        // The PIN sheet stays up with its error shown. The server counts one failure, no receipt
        // exists for the invoice and the balance is untouched.
        waitFor("the PIN error") { sheet.view!!.findViewById<View>(R.id.pin_error_message_label).visibility == View.VISIBLE }
        assertEquals(1, user("hanako01").getInt("pin_failures"))
        assertNull(shown<QrPaymentResultFragment>())
        assertTrue(server.state.list("receipts").none { it.optString("qr_code") == invoice })
        assertEquals(50000, balance())
    }

    @Test
    fun balanceTooLowIsShownAsAFailedPayment() {
        // This second user's 3000 yen balance is below the invoice's 5500, as the final balance
        // check confirms.
        home("taro02", "Secret#22")
        read(invoice)
        val confirm = waitForScreen<QrConfirmFragment>()
        waitForPrice(confirm)
        swipe(confirm)
        enterPin("567890")
        val result = waitForResult()
        waitFor("the error") { result.view!!.findViewById<View>(R.id.layoutError).visibility == View.VISIBLE }
        assertEquals("口座の残高が不足しています", result.text(R.id.textViewMessageError))
        assertEquals(3000, balance("taro02"))
        assertTrue(server.state.list("receipts").none { it.optString("qr_code") == invoice })
    }
}
