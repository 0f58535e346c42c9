/*
 * Fetches a further page of shop results by scroll id and decodes it as ShopListResponse, the same
 * type ShopListRequest returns.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.shop

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ShopListNextRequest(val scroll_id: String): ApiRequest<ShopListResponse> {
    /**
     * The scroll id goes through urlEncodeKeepSymbols and becomes the last path segment.
     */
    override val path: String
        get() = "/api/v2/shops/scroll/${scroll_id.urlEncodeKeepSymbols()}"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType() = ShopListResponse::class.java
}
