/*
 * Holds five non-null strings: business name and address, plus price, payment-method and return
 * text.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopLicenseModel(
        val business_name : String,
        val business_address : String,
        val about_price : String,
        val about_payment_method : String,
        val about_return : String
) : ResponseHandler
