/*
 * Holds three nullable cashout shop strings, so any of them may be absent.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class CashoutChildShopModel(
    val cashout_shop_id: String?
    , val cashout_shop_name: String?
    , val app_domain: String?
) : ResponseModel
