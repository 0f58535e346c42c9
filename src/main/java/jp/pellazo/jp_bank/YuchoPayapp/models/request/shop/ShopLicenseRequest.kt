/*
 * Describes a GET to the act_on endpoint under one shop, keyed by the shop id given at
 * construction, with the reply decoded as ShopLicenseResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.shop

import app.util.urlEncodeKeepSymbols
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopLicenseResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class ShopLicenseRequest(val shop_id: String): ApiRequest<ShopLicenseResponse> {
    /**
     * Same path encoding of shop_id as ShopDetailRequest; only the act_on suffix differs.
     */
    override val path: String
        get() = "/api/v2/shops/${shop_id.urlEncodeKeepSymbols()}/act_on"

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override fun responseType() = ShopLicenseResponse::class.java
}
