/*
 * Describes a GET for one shop's details, keyed by the shop id given at construction, with the
 * reply decoded as ShopDetailResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.shop

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopDetailResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ShopDetailRequest( val shop_id: String) : ApiRequest<ShopDetailResponse> {
    /**
     * The id goes through urlEncodeKeepSymbols before it is placed in the path, and the getter
     * rebuilds the path on each read.
     */
    override val path: String
        get() = "/api/v2/shops/${shop_id.urlEncodeKeepSymbols()}"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType() = ShopDetailResponse::class.java
}
