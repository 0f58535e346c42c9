package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.Companion.data
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Payment and point history: the user's receipts by month (paged, with the month's summary), the
 * usage against the user's limits, and the points granted and used by month.
 *
 * Receipts live in state.data "receipts", each shaped as the receipt detail the app reads plus
 * "user_id" (PayApi appends one per payment). Point entries live in "point_history", each with
 * "user_id" and "type": "grant" entries are shaped as PointAmountDetail, "use" entries as
 * UsePointDetail. Times are Japan's wall clock ("yyyy-MM-dd'T'HH:mm:ss.SSS+0900"; point dates
 * "yyyy-MM-dd"), which is what the app's month bounds ("...+09:00") ask for, so bounds and times
 * are compared as text.
 *
 * Seeds in HistoryApi.json give their time as "months_ago" and "day" (of that month, noon),
 * turned into dates when the server starts, never later than now.
 */
object HistoryApi {
    val JAPAN: ZoneId = ZoneId.of("Asia/Tokyo")
    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private val DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    fun register(api: PaymentApiServer) {
        val state = api.state
        datedSeeds(state)
        api.route("GET", "/api/v2/receipts") { call ->
            val user = call.user()
            val inMonth = state.list("receipts")
                .filter { it.optString("user_id") == user.getString("user_id") && within(it.getString("paid_at"), call, "paid_at") }
                .sortedByDescending { it.getString("paid_at") }
            val answer = JSONObject().put("data", JSONArray(page(inMonth, call).map { listItem(it) }))
            if (call.query("conditions[with_summary]") == "true") {
                val paid = inMonth.filter { it.getString("status") == "paid" }
                answer.put("summary", JSONObject()
                    .put("total_count", inMonth.size)
                    .put("total_price", paid.sumOf { it.getInt("paid_amount") })
                    .put("total_ppoint", paid.sumOf { it.optInt("point_amount") }))
            }
            answer
        }
        api.route("GET", "/api/v2/users/self/use_state") { call ->
            val user = call.user()
            val now = ZonedDateTime.now(JAPAN)
            val limits = user.getJSONObject("limits")
            fun used(prefix: String) = state.list("receipts")
                .filter { it.optString("user_id") == user.getString("user_id") && it.getString("status") == "paid" && it.getString("paid_at").startsWith(prefix) }
                .sumOf { it.getInt("paid_amount") }
            fun use(limit: Int, amount: Int) = JSONObject().put("limit_amount", limit).put("use_amount", amount)
                .put("use_rate", if (limit > 0) amount * 100 / limit else 0)
            data(JSONObject()
                .put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name"))
                .put("first_name_kana", user.getString("first_name_kana"))
                .put("last_name_kana", user.getString("last_name_kana"))
                .put("user_status", user.getString("user_status"))
                .put("change_enabled", true)
                .put("app_Domain", "jpps")
                .put("daily_use", use(limits.getInt("daily"), used(now.format(DAY))))
                .put("monthly_use", use(limits.getInt("monthly"), used(now.format(DAY).take(7))))
                .put("last_month_use", use(limits.getInt("monthly"), used(now.minusMonths(1).format(DAY).take(7)))))
        }
        api.route("GET", "/api/v2/users/self/points/grant") { call ->
            val user = call.user()
            val grants = points(state, user, "grant", "target_date", call)
            fun sum(entries: List<JSONObject>) = entries.sumOf {
                if (it.optString("user_point_transaction_type") == "earn_canceled") -it.getInt("grant_point") else it.getInt("grant_point")
            }
            val normal = sum(grants.filter { it.has("settlement_point") })
            val campaign = sum(grants.filter { !it.has("settlement_point") })
            data(JSONObject()
                .put("point_balance", user.optInt("points"))
                .put("total_grant_point_amount", normal + campaign)
                .put("total_normal_point_amount", normal)
                .put("total_campaign_point_amount", campaign)
                .put("expiration_point", expirations(state, user))
                .put("point_amount_detail", JSONArray(page(grants, call).map { strip(it) })))
        }
        api.route("GET", "/api/v2/users/self/points/use") { call ->
            val user = call.user()
            val uses = points(state, user, "use", "used_at", call)
            data(JSONObject()
                .put("point_balance", user.optInt("points"))
                .put("expiration_point", expirations(state, user))
                .put("use_point_detail", JSONArray(page(uses, call).map { strip(it) })))
        }
    }

    /** A time as the receipts keep it, in Japan's wall clock. */
    fun time(at: ZonedDateTime): String = at.withZoneSameInstant(JAPAN).format(TIME)

    /** Whether a stored time lies in the month the query's conditions[<key>_begin/_end] bound. */
    private fun within(value: String, call: PaymentApiServer.Call, key: String): Boolean {
        val begin = call.query("conditions[${key}_begin]").take(value.length.coerceAtMost(19))
        val end = call.query("conditions[${key}_end]").take(value.length.coerceAtMost(19))
        val at = value.take(19)
        return (begin.isEmpty() || at >= begin) && (end.isEmpty() || at < end)
    }

    /** The page the query asks for (per, page from 1). */
    private fun <T> page(items: List<T>, call: PaymentApiServer.Call): List<T> {
        val per = call.query("per").toIntOrNull() ?: 30
        val page = call.query("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        return items.drop((page - 1) * per).take(per)
    }

    private fun points(state: State, user: JSONObject, type: String, dateKey: String, call: PaymentApiServer.Call) =
        state.list("point_history")
            .filter { it.optString("user_id") == user.getString("user_id") && it.optString("type") == type }
            .filter { within(it.getString(dateKey), call, "target_date") }
            .sortedByDescending { it.getString(dateKey) }

    /** The user's granted points not yet expired, summed by expiry date, soonest first. */
    private fun expirations(state: State, user: JSONObject): JSONArray {
        val today = ZonedDateTime.now(JAPAN).format(DAY)
        val byDate = sortedMapOf<String, Int>()
        for (grant in state.list("point_history")) {
            if (grant.optString("user_id") != user.getString("user_id") || grant.optString("type") != "grant" ||
                grant.optString("user_point_transaction_type") != "earned") continue
            val details = grant.optJSONObject("settlement_point")?.optJSONArray("grant_point_detail")
            val parts = if (details != null) (0 until details.length()).map { details.getJSONObject(it) }
                else listOfNotNull(grant.optJSONObject("campaign_point")?.let { JSONObject(it.toString()).put("point_amount", grant.getInt("grant_point")) })
            for (part in parts) {
                val date = part.optString("expiration_date").takeIf { it.isNotEmpty() && it != "null" && it >= today } ?: continue
                byDate[date] = (byDate[date] ?: 0) + part.getInt("point_amount")
            }
        }
        return JSONArray(byDate.map { (date, amount) -> JSONObject().put("expiration_date", date).put("point_amount", amount) })
    }

    /** A stored entry without the server's own keys. */
    private fun strip(entry: JSONObject): JSONObject =
        JSONObject(entry.toString()).apply { remove("user_id"); remove("type") }

    /** One row of the receipts list, from the stored receipt (shaped as the detail). */
    fun listItem(receipt: JSONObject): JSONObject {
        val item = JSONObject()
        for (key in listOf("receipt_id", "status", "raw_amount", "tax_amount", "paid_amount", "tax_type", "tax_rate", "paid_at", "payment_type", "trade_code", "wallet", "giftee_campaign")) {
            item.put(key, receipt.opt(key))
        }
        item.put("operated_at", receipt.optString("operated_at", receipt.getString("paid_at")))
        receipt.optJSONObject("settlement_info")?.optString("settlement_type")?.takeIf { it.isNotEmpty() && it != "null" }?.let {
            item.put("settlement_info", JSONObject().put("settlement_type", it))
        }
        receipt.optJSONObject("shop")?.let { shop ->
            item.put("shop", JSONObject().put("shop_id", shop.getString("shop_id")).put("name", shop.getString("name")).put("app_domain", shop.getString("app_domain")))
        }
        receipt.optJSONObject("receipt_memo")?.let { memo ->
            item.put("has_receipt_memo", JSONObject().put("user_private", memo.optString("user_private").isNotEmpty()).put("shop_share", memo.optString("shop_share").isNotEmpty()))
        }
        return item
    }

    /** Turns the seeds' "months_ago"/"day" into the dates the stored entries carry. */
    private fun datedSeeds(state: State) {
        val now = ZonedDateTime.now(JAPAN)
        fun at(seed: JSONObject): ZonedDateTime? {
            if (!seed.has("months_ago")) return null
            val month = now.minusMonths(seed.getLong("months_ago")).withDayOfMonth(1)
            val day = month.plusDays(seed.optLong("day", 1) - 1).with(LocalTime.NOON)
            seed.remove("months_ago")
            seed.remove("day")
            return if (day.isAfter(now)) now.minusMinutes(1) else day
        }
        for (receipt in state.list("receipts")) {
            val paid = at(receipt) ?: continue
            for (key in listOf("created_at", "paid_at", "last_confirmed_At")) receipt.put(key, time(paid))
        }
        for (entry in state.list("point_history")) {
            val day = at(entry)?.format(DAY) ?: continue
            if (entry.optString("type") == "use") entry.put("used_at", day) else entry.put("target_date", day)
            entry.optJSONObject("settlement_point")?.put("paid_at", day)
        }
    }
}
