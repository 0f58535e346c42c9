/*
 * Wraps one non-null ShopLicenseModel in a data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopLicenseResponse(
        val data: ShopLicenseModel
) : ResponseHandler
