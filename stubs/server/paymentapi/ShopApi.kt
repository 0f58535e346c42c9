/*
 * Serves the shop routes from the shared State, and each route first calls call.user(). A search
 * filters the shops by words, categories and business times, copies the listed keys into new
 * items, and starts its Scroll at (page - 1) * per. If shops remain, the Scroll is kept under an
 * "s"-prefixed id in a map local to register; each scroll call hands out the next per-sized slice
 * and drops the entry once all are sent. With latitude and longitude, items get a haversine
 * distance in metres and are filtered by distance and sorted nearest first.
 */
package paymentapi

import org.json.JSONArray
import org.json.JSONObject
import paymentapi.PaymentApiServer.ApiError
import paymentapi.PaymentApiServer.Companion.data
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shops: the categories, the search (keyword, categories, position and distance, business time)
 * paged by a scroll id, a shop's detail and its commercial-law page. Shops and categories are in
 * ShopApi.json ("shops", "shop_categories"); an open search is kept under its scroll id until its
 * last page has been read.
 */
object ShopApi {
    /** Open searches: the shops found, in order, and how many were handed out. */
    private class Scroll(val shops: List<JSONObject>, var sent: Int, val per: Int)

    private val listKeys = listOf("shop_id", "name", "app_domain", "photo", "shop_image", "address", "latitude",
        "longitude", "category", "category_type", "phone", "description", "flag_business_time", "restaurant", "default_payment_type")

    fun register(api: PaymentApiServer) {
        val state = api.state
        val scrolls = mutableMapOf<String, Scroll>()
        api.route("GET", "/api/v2/shop_categories") { call ->
            call.user()
            data(JSONArray(state.list("shop_categories")))
        }
        api.route("GET", "/api/v2/shops/search") { call ->
            call.user()
            val per = call.query("per").toIntOrNull()?.takeIf { it > 0 } ?: 30
            val page = call.query("page").toIntOrNull()?.takeIf { it > 0 } ?: 1
            val lat = call.query("latitude").toDoubleOrNull()
            val lng = call.query("longitude").toDoubleOrNull()
            val distance = call.query("distance").toIntOrNull()
            val words = call.query("free_word").split(Regex("[\\s　]+")).filter { it.isNotEmpty() }
            val categories = call.query("category").split(",").filter { it.isNotEmpty() }
            val times = call.query("flag_business_time").split(",").filter { it.isNotEmpty() }
            var found = state.list("shops").filter { shop ->
                words.all { word -> listOf("name", "category", "address", "description").any { shop.optString(it).contains(word) } } &&
                    (categories.isEmpty() || shop.optString("category") in categories) &&
                    times.all { State.contains(shop.optJSONArray("flag_business_time"), it) }
            }.map { shop ->
                val item = JSONObject()
                for (key in listKeys) item.put(key, shop.opt(key))
                if (lat != null && lng != null && shop.has("latitude")) {
                    item.put("distance", meters(lat, lng, shop.getDouble("latitude"), shop.getDouble("longitude")))
                }
                item
            }
            if (lat != null && lng != null) {
                found = found.filter { distance == null || it.optInt("distance", Int.MAX_VALUE) <= distance }
                    .sortedBy { it.optInt("distance", Int.MAX_VALUE) }
            }
            val scroll = Scroll(found, (page - 1) * per, per)
            val answer = next(scroll)
            var scrollId: String? = null
            if (scroll.sent < found.size) {
                scrollId = "s" + state.newId()
                scrolls[scrollId] = scroll
            }
            answer.put("paging", JSONObject().put("next", if (scrollId != null) page + 1 else JSONObject.NULL).put("scroll_id", scrollId ?: JSONObject.NULL))
        }
        api.route("GET", "/api/v2/shops/scroll/{x}") { call ->
            call.user()
            val scrollId = call.params[0]
            val scroll = scrolls[scrollId] ?: throw ApiError(404, "not_found", "scroll_id").parameter("scroll_id")
                .detail("検索結果の有効期限が切れました。もう一度検索してください")
            val answer = next(scroll)
            if (scroll.sent >= scroll.shops.size) scrolls.remove(scrollId)
            answer.put("paging", JSONObject().put("next", JSONObject.NULL)
                .put("scroll_id", if (scrolls.containsKey(scrollId)) scrollId else JSONObject.NULL))
        }
        api.route("GET", "/api/v2/shops/{x}") { call ->
            call.user()
            val shop = shop(state, call.params[0])
            val detail = JSONObject()
            for (key in listKeys + listOf("business_hours", "gallery")) detail.put(key, shop.opt(key))
            detail.put("my_favorite", State.contains(shop.optJSONArray("favorite_of"), call.user().getString("user_id")))
            data(detail)
        }
        api.route("GET", "/api/v2/shops/{x}/act_on") { call ->
            call.user()
            val law = shop(state, call.params[0]).optJSONObject("act_on")
                ?: throw ApiError(404, "not_found", "act_on").detail("このお店の特定商取引法に基づく表記はありません")
            data(law)
        }
    }

    /** The next page of a search, with the whole count. */
    private fun next(scroll: Scroll): JSONObject {
        val page = scroll.shops.drop(scroll.sent).take(scroll.per)
        scroll.sent += page.size
        return data(JSONArray(page)).put("summary", JSONObject().put("count", scroll.shops.size.toString()))
    }

    private fun shop(state: State, id: String): JSONObject =
        state.list("shops").firstOrNull { it.getString("shop_id") == id }
            ?: throw ApiError(404, "not_found", "shop_id").parameter("shop_id").detail("お店が見つかりません")

    /** Great-circle distance in metres. */
    fun meters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        return (2 * 6371000 * asin(sqrt(a))).roundToInt()
    }
}
