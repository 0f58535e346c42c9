/*
 * Handlers find the caller with call.user() and records through state.list, and new transactions,
 * receipts and point entries are appended to state.data's arrays through stored(). A QR payment
 * needs GET qr_codes/{code} first: transaction() then finds only the caller's own entry while its
 * status is "open", and the POST sets it to "paid". For the two TYPED_AMOUNT types the PUT stores
 * raw_amount; other types price unit_price times qty. settle() raises its refusals before moving
 * any balance or points; with 5000 yen from the bank at rate 0.5 it grants 25 points, and an
 * included 10% tax on 1100 yen is 100.
 */
package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

/**
 * Pay: a merchant's QR code read by the user (GET qr_codes/{code} opens a transaction, kept in
 * state.data "qr_transactions"; GET/PUT/POST qr_codes/pay/{tran} price it, set a typed amount and
 * pay it) and a payment slip read by its barcode (POST payment_slip/{barcode}, then
 * payment_slip/pay/{barcode}). Merchant QR codes and slips are seeded in PayApi.json.
 *
 * A payment checks the PIN where the shop (or the slip) asks for it, spends the points the user
 * chose first and takes the rest from the user's bank_account.balance (refused when too low),
 * appends a receipt to "receipts" (shaped as the receipt detail the app reads, plus "user_id"),
 * and records the points used and granted in "point_history" (HistoryApi's shapes) and the
 * user's "points". GET receipts/{id} answers one of the user's receipts.
 */
object PayApi {
    /** Points granted per 100 yen taken from the bank when no campaign rate is seeded. */
    private const val DEFAULT_RATE = 0.5
    private const val TAX_INCLUDED = "include"

    private val PAYMENT_TYPES = mapOf(
        "jpqr_static" to "jpqr_static_qr", "static" to "static_qr", "selfpay" to "self_pay",
        "invoice" to "invoice_qr", "qrpay" to "instant_qr")
    private val TYPED_AMOUNT = setOf("jpqr_static", "static")

    fun register(api: PaymentApiServer) {
        val state = api.state
        api.route("GET", "/api/v2/qr_codes/{x}") { call ->
            val user = call.user()
            val qr = merchantQr(state, call.params[0])
            if (SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.JAPAN).parse(qr.getString("expired_at"))!!.time < System.currentTimeMillis()) {
                throw ApiError(400, "expired_qr_code", "the QR code has expired").detail("このコードは有効期限が切れています")
            }
            if (qr.getString("qr_item_type") == "invoice" && state.list("receipts").any { it.optString("qr_code") == qr.getString("qr_code") }) {
                throw ApiError(400, "paid_qr_code", "the invoice is paid").detail("この請求はお支払い済みです")
            }
            val tran = JSONObject()
                .put("qr_tran_code", "QT" + UUID.randomUUID().toString().replace("-", "").take(18))
                .put("qr_code", qr.getString("qr_code"))
                .put("user_id", user.getString("user_id"))
                .put("qty", 1)
                .put("raw_amount", qr.optInt("unit_price"))
                .put("status", "open")
            stored(state, "qr_transactions").put(tran)
            val detail = JSONObject()
            for (key in listOf("qr_code", "tax_type", "tax_rate", "expired_at", "qr_item_type", "item_name", "item_description", "item_image_file")) {
                detail.put(key, qr.opt(key))
            }
            val shop = qr.getJSONObject("shop")
            data(detail.put("qr_tran_code", tran.getString("qr_tran_code"))
                .put("raw_amount", qr.optInt("unit_price"))
                .put("temp_paid_amount", qr.optInt("unit_price"))
                .put("shop", JSONObject().put("shop_id", shop.getString("shop_id")).put("shop_name", shop.getString("shop_name"))
                    .put("needs_self_pay_auth", shop.getBoolean("needs_self_pay_auth"))))
        }
        api.route("GET", "/api/v2/qr_codes/pay/{x}") { call ->
            val tran = transaction(state, call)
            val qr = merchantQr(state, tran.getString("qr_code"))
            val qty = call.query("qty").toIntOrNull()?.takeIf { it in 1..99 }
                ?: throw ApiError(400, "invalid_parameter", "qty").parameter("qty").detail("数量が正しくありません")
            tran.put("qty", qty)
            if (qr.getString("qr_item_type") !in TYPED_AMOUNT) tran.put("raw_amount", qr.getInt("unit_price") * qty)
            data(priced(qr, tran).put("qr_code", qr.getString("qr_code")).put("qty", qty))
        }
        api.route("PUT", "/api/v2/qr_codes/pay/{x}") { call ->
            val tran = transaction(state, call)
            val qr = merchantQr(state, tran.getString("qr_code"))
            if (qr.getString("qr_item_type") !in TYPED_AMOUNT) {
                throw ApiError(400, "invalid_status", "the amount of this code is fixed").detail("このコードの金額は変更できません")
            }
            val amount = call.form("raw_amount").toIntOrNull()?.takeIf { it > 0 }
                ?: throw ApiError(400, "invalid_parameter", "raw_amount").parameter("raw_amount").detail("金額を入力してください")
            checkShopPin(state, call.user(), qr, call.form("pin"))
            tran.put("raw_amount", amount)
            val shop = qr.getJSONObject("shop")
            data(priced(qr, tran).put("shop", JSONObject().put("shop_id", shop.getString("shop_id")).put("shop_name", shop.getString("shop_name"))
                .put("category", shop.getString("category")).put("category_type", shop.getString("category_type"))))
        }
        api.route("POST", "/api/v2/qr_codes/pay/{x}") { call ->
            val tran = transaction(state, call)
            val user = call.user()
            val qr = merchantQr(state, tran.getString("qr_code"))
            checkShopPin(state, user, qr, call.form("pin"))
            val type = qr.getString("qr_item_type")
            val qty = if (type in TYPED_AMOUNT) 1 else call.form("qty").toIntOrNull()?.takeIf { it in 1..99 }
                ?: throw ApiError(400, "invalid_parameter", "qty").parameter("qty").detail("数量が正しくありません")
            val amount = if (type in TYPED_AMOUNT) tran.getInt("raw_amount") else qr.getInt("unit_price") * qty
            if (amount <= 0) {
                throw ApiError(400, "invalid_parameter", "raw_amount").parameter("raw_amount").detail("金額を入力してください")
            }
            val shop = qr.getJSONObject("shop")
            val receipt = settle(state, user, amount, call.form("use_point"), JSONObject()
                .put("payment_type", PAYMENT_TYPES[type])
                .put("qr_code", qr.getString("qr_code"))
                .put("tax_type", qr.getString("tax_type"))
                .put("tax_rate", qr.getInt("tax_rate"))
                .put("tax_amount", tax(qr.getString("tax_type"), qr.getInt("tax_rate"), amount))
                .put("receipt_items", JSONArray().put(JSONObject().put("item_name", qr.optString("item_name", shop.getString("shop_name")))
                    .put("unit_price", amount / qty).put("qty", qty)))
                .put("shop", shopOf(shop.getString("shop_id"), shop.getString("shop_name"), shop.optString("category"), shop.getString("phone"))))
            tran.put("status", "paid").put("receipt_id", receipt.getString("receipt_id"))
            data(detail(receipt))
        }
        api.route("POST", "/api/v2/payment_slip/{x}") { call ->
            call.user()
            val slip = slip(state, call.params[0])
            val answer = JSONObject()
            for (key in listOf("barcode", "shop_name", "amount", "need_fee", "fee", "fee_name", "fee_description", "company_type", "tax_type", "tax_amount")) {
                answer.put(key, slip.opt(key))
            }
            data(answer)
        }
        api.route("POST", "/api/v2/payment_slip/pay/{x}") { call ->
            val user = call.user()
            val slip = slip(state, call.params[0])
            state.checkPin(user, call.form("pin"))
            val fee = if (slip.getBoolean("need_fee")) slip.optInt("fee") else 0
            val included = slip.optString("tax_type") == TAX_INCLUDED
            val receipt = settle(state, user, slip.getInt("amount") + fee, call.form("use_point"), JSONObject()
                .put("payment_type", slip.getString("company_type") + "_barcode")
                .put("raw_amount", slip.getInt("amount"))
                .put("barcode", slip.getString("barcode"))
                .put("need_fee", slip.getBoolean("need_fee"))
                .put("fee", slip.opt("fee"))
                .put("fee_name", slip.opt("fee_name"))
                .put("fee_description", slip.opt("fee_description"))
                .put("tax_type", slip.optString("tax_type", "nontaxable"))
                .put("tax_rate", if (included) 10 else 0)
                .put("tax_amount", if (included) slip.optInt("tax_amount") else 0)
                .put("shop", shopOf(slip.getString("shop_id"), slip.getString("shop_name"), "公共料金", slip.getString("phone"))))
            slip.put("paid", true)
            val paid = detail(receipt)
                .put("last_confirmed_at", receipt.getString("last_confirmed_At"))
                .put("note", "")
                .put("user", JSONObject()
                    .put("user_id", user.getString("user_id"))
                    .put("name", user.getString("last_name") + " " + user.getString("first_name"))
                    .put("name_kana", user.getString("last_name_kana") + " " + user.getString("first_name_kana"))
                    .put("app_domain", "jpps")
                    .put("gender", user.getString("gender"))
                    .put("age", ZonedDateTime.now(HistoryApi.JAPAN).year - user.getString("birthday").take(4).toInt())
                    .put("birthday", user.getString("birthday")))
            paid.getJSONObject("shop").put("my_favorite", false)
            data(paid)
        }
        api.route("GET", "/api/v2/receipts/{x}") { call ->
            val user = call.user()
            val receipt = state.list("receipts").firstOrNull { it.getString("receipt_id") == call.params[0] && it.optString("user_id") == user.getString("user_id") }
                ?: throw ApiError(404, "resource_not_found", "no such receipt").detail("お支払い情報が見つかりません")
            data(detail(receipt))
        }
    }

    private fun merchantQr(state: State, code: String): JSONObject =
        state.list("merchant_qr_codes").firstOrNull { it.getString("qr_code") == code }
            ?: throw ApiError(400, "invalid_qr_code", "unknown QR code").detail("読み取ったコードはご利用いただけません")

    /** The caller's own open transaction named in the path. */
    private fun transaction(state: State, call: PaymentApiServer.Call): JSONObject {
        val user = call.user()
        val tran = state.list("qr_transactions").firstOrNull {
            it.getString("qr_tran_code") == call.params[0] && it.getString("user_id") == user.getString("user_id")
        } ?: throw ApiError(400, "invalid_qr_tran_code", "unknown transaction").detail("お取引が見つかりません")
        if (tran.getString("status") != "open") {
            throw ApiError(400, "invalid_status", "the transaction is paid").detail("このお取引はお支払い済みです")
        }
        return tran
    }

    private fun slip(state: State, barcode: String): JSONObject {
        val slip = state.list("payment_slips").firstOrNull { it.getString("barcode") == barcode }
            ?: throw ApiError(400, "invalid_barcode", "unknown payment slip").detail("読み取ったバーコードはご利用いただけません")
        if (slip.optBoolean("paid")) throw ApiError(400, "paid_barcode", "the slip is paid").detail("このお支払いはお支払い済みです")
        return slip
    }

    private fun checkShopPin(state: State, user: JSONObject, qr: JSONObject, pin: String) {
        if (!qr.getJSONObject("shop").getBoolean("needs_self_pay_auth")) return
        if (pin.isEmpty()) throw ApiError(400, "missing_parameter", "pin").parameter("pin").detail("暗証番号を入力してください")
        state.checkPin(user, pin)
    }

    private fun tax(type: String, rate: Int, amount: Int) = if (type == TAX_INCLUDED) amount * rate / (100 + rate) else 0

    private fun priced(qr: JSONObject, tran: JSONObject): JSONObject {
        val amount = tran.getInt("raw_amount")
        return JSONObject()
            .put("qr_tran_code", tran.getString("qr_tran_code"))
            .put("raw_amount", amount)
            .put("paid_amount", amount)
            .put("tax_type", qr.getString("tax_type"))
            .put("tax_rate", qr.getInt("tax_rate"))
            .put("tax_amount", tax(qr.getString("tax_type"), qr.getInt("tax_rate"), amount))
    }

    private fun shopOf(id: String, name: String, category: String, phone: String): JSONObject = JSONObject()
        .put("shop_id", id).put("name", name).put("app_domain", "jpps").put("category", category)
        .put("restaurant", false).put("myFavorite", false).put("phone", phone)

    /**
     * Spends the points asked for (at most the balance and the amount), takes the rest from the
     * bank account, grants points on it, and stores the receipt built from [receipt].
     */
    private fun settle(state: State, user: JSONObject, amount: Int, usePoint: String, receipt: JSONObject): JSONObject {
        val account = user.optJSONObject("bank_account")
            ?: throw ApiError(400, "failed", "no bank account is linked").parameter("user_bank_account").detail("口座が登録されていません")
        val points = minOf(usePoint.toIntOrNull()?.coerceAtLeast(0) ?: 0, user.optInt("points"), amount)
        val fromBank = amount - points
        if (account.getInt("balance") < fromBank) {
            throw ApiError(400, "insufficient_balance", "the balance is too low").detail("口座の残高が不足しています")
        }
        val rate = state.data.optJSONObject("point_campaign")?.optDouble("normal_point_return_rate", DEFAULT_RATE) ?: DEFAULT_RATE
        val granted = (fromBank * rate / 100).toInt()
        account.put("balance", account.getInt("balance") - fromBank)
        user.put("points", user.optInt("points") - points + granted)

        val now = HistoryApi.time(ZonedDateTime.now(HistoryApi.JAPAN))
        val bank = JSONObject().put("settlement_type", "direct_bank").put("direct_bank", JSONObject()
            .put("bank_code_type", "jp_bank").put("bank_code", "9900").put("branch_code", account.optString("branch"))
            .put("bank_account_type", "ordinary").put("bank_account_number", account.optString("number")))
        receipt.put("receipt_id", UUID.randomUUID().toString())
            .put("user_id", user.getString("user_id"))
            .put("status", "paid")
            .put("paid_amount", amount)
            .put("amount", amount)
            .put("tax", receipt.getInt("tax_amount"))
            .put("created_at", now).put("paid_at", now).put("last_confirmed_At", now)
            .put("trade_code", (1..16).joinToString("") { Random.nextInt(10).toString() })
            .put("wallet", JSONObject().put("domain", "jpps").put("payment_type_word", "ゆうちょPay").put("payment_type_color_code", "#00a040"))
            .put("settlement_info", bank)
        if (!receipt.has("raw_amount")) receipt.put("raw_amount", amount)
        if (points > 0) receipt.put("point_amount", points)
        stored(state, "receipts").put(receipt)

        val shopName = receipt.getJSONObject("shop").getString("name")
        val history = stored(state, "point_history")
        if (points > 0) {
            history.put(JSONObject().put("user_id", user.getString("user_id")).put("type", "use")
                .put("receipt_id", receipt.getString("receipt_id")).put("status", "paid").put("used_at", now.take(10))
                .put("use_point", points).put("paid_amount", amount).put("shop_name", shopName)
                .put("trade_code", receipt.getString("trade_code")).put("payment_type", receipt.getString("payment_type"))
                .put("settlement_info", bank).put("receipt_items", receipt.optJSONArray("receipt_items")))
        }
        if (granted > 0) {
            history.put(JSONObject().put("user_id", user.getString("user_id")).put("type", "grant")
                .put("grant_point", granted).put("target_date", now.take(10)).put("user_point_transaction_type", "earned")
                .put("settlement_point", JSONObject().put("receipt_uuid", receipt.getString("receipt_id"))
                    .put("paid_amount", amount).put("paid_at", now.take(10)).put("use_point", points).put("shop_name", shopName)
                    .put("grant_point_detail", JSONArray().put(JSONObject().put("campaign_name", "通常ポイント")
                        .put("point_amount", granted).put("expiration_date", ZonedDateTime.now(HistoryApi.JAPAN).plusYears(1).toLocalDate().toString())))))
        }
        return receipt
    }

    /** One of state.data's arrays, made when missing. */
    private fun stored(state: State, key: String): JSONArray {
        state.list(key)
        return state.data.getJSONArray(key)
    }

    /** A stored receipt as the app reads it: without the server's own keys. */
    private fun detail(receipt: JSONObject): JSONObject =
        JSONObject(receipt.toString()).apply { remove("user_id"); remove("qr_code") }
}
