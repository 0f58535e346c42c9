/*
 * Describes a GET to the shop category endpoint with no query items or body, and has the
 * ApiRequest machinery decode the reply as ShopCategoryResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.shop

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopCategoryResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ShopCategoryRequest: ApiRequest<ShopCategoryResponse> {
    override val path: String
        get() = "/api/v2/shop_categories"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType() = ShopCategoryResponse::class.java
}
