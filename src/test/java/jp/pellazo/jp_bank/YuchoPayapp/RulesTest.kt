/*
 * Plain JUnit checks, run without Robolectric, of request objects and formatting helpers. A login
 * request is built with and without a change-device code, showing the extra field is appended only
 * when one is given. A client credentials request must carry no authorization. A receipts list
 * request encodes its date conditions in the query, with the brackets percent-escaped. The
 * formatting checks show that yen text round-trips through removeYenAndCommas and that an ISO date
 * is reformatted to the Japanese year-month-day pattern.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import app.util.DateFormatPattern
import app.util.formatYen
import app.util.removeYenAndCommas
import app.util.reformatSimpleDateTime
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.request.AuthenticationRequest
import jp.pellazo.jp_bank.YuchoPayapp.models.request.oauth2.token.CltTokenRequest
import jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts.ReceiptsListConditions
import jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts.ReceiptsListReqests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the API layer and the screens rest on: request paths and form bodies, yen and dates. */
class RulesTest {

    @Test
    fun requestsCarryTheirPathsMethodsAndFormBodies() {
        val login = AuthenticationRequest("password", "hanako01", "pw", "regular_consumer", "id", "secret", "dev", "Pixel", "")
        assertEquals("/api/v2/authentication", login.path)
        assertEquals(BankPay.Method.post, login.method)
        // With an empty change code, the body ends at device_name and has no change_device_code
        // pair.
        assertEquals("grant_type=password&username=hanako01&password=pw&scope=regular_consumer&client_id=id&client_secret=secret&device_id=dev&device_name=Pixel", login.httpBody())
        val newPhone = AuthenticationRequest("password", "hanako01", "pw", "regular_consumer", "id", "secret", "dev", "Pixel", "C0DE")
        assertTrue(newPhone.httpBody().endsWith("&device_name=Pixel&change_device_code=C0DE"))

        val client = CltTokenRequest("client_credentials", "id", "secret", "dev", "Pixel 7")
        assertEquals(BankPay.Authorization.none, client.authorization)
        // Form encoding turns the space in the device name into a plus sign.
        assertTrue(client.httpBody().endsWith("device_name=Pixel+7"))

        // Asking for page 2 gives per=30 and page=2 in the path, and with_summary=true is added
        // although it is not passed.
        val receipts = ReceiptsListReqests(ReceiptsListConditions("2026-12-01T00:00:00", "2026-12-31T23:59:59"), 2)
        assertEquals(BankPay.Method.get, receipts.method)
        assertEquals("/api/v2/receipts?per=30&page=2&conditions%5Bpaid_at_begin%5D=2026-12-01T00:00:00" +
                "&conditions%5Bpaid_at_end%5D=2026-12-31T23:59:59&conditions%5Bwith_summary%5D=true", receipts.path)
    }

    @Test
    fun yenAndDatesAreShownTheJapaneseWay() {
        assertTrue(formatYen(1234567).startsWith("￥"))
        // Once the yen sign and commas are removed, the digits come back unchanged.
        assertEquals("1234567", formatYen(1234567).removeYenAndCommas())
        assertEquals("2026年12月05日", "2026-12-05".reformatSimpleDateTime(DateFormatPattern.yearMonthDayInJa.pattern))
    }
}
