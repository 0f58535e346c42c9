/*
 * Builds a GET shop search whose filters travel as query items, not a body. Paging values are
 * always sent, while each optional filter is added only when the caller supplied one, so a null
 * number or an empty string leaves that key out of the query entirely.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.shop

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ShopListRequest(
        val latitude: Float?,
        val longitude: Float?,
        val distance: Int?,
        val free_word: String,
        val category: String,
        val flag_business_time: String,
        val per: Int,
        val page: Int
): ApiRequest<ShopListResponse> {
    override val path: String
        get() = "/api/v2/shops/search"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    /**
     * Starts from page and per, which are always present, then appends filters; mutableMapOf keeps
     * insertion order. Example: page 2, per 20, latitude null, distance 500, category empty gives
     * page=2, per=20, distance=500.
     */
    override fun queryItems(): Map<String, String> {
        val items = "page" to page.toString()
        val perItem = "per" to per.toString()
        val params = mutableMapOf(items, perItem)

        // Optional filters are only sent when present or non-empty
        this.latitude?.let { params += "latitude" to it.toString() }
        this.longitude?.let { params += "longitude" to it.toString() }
        this.distance?.let { params += "distance" to it.toString() }
        // The text filters are non-null Strings, so emptiness rather than null decides whether
        // each one is sent.
        if (this.free_word.isNotEmpty()) params += "free_word" to this.free_word
        if (this.category.isNotEmpty()) params += "category" to this.category
        if (this.flag_business_time.isNotEmpty()) params += "flag_business_time" to this.flag_business_time

        return params
    }

    override fun responseType() = ShopListResponse::class.java
}
