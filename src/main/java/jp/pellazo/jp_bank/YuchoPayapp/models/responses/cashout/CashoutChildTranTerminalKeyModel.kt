/*
 * Holds six required strings, link_key_1 through link_key_6. Each one must be non-null when the
 * object is built.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class CashoutChildTranTerminalKeyModel(
    val link_key_1: String
    , val link_key_2: String
    , val link_key_3: String
    , val link_key_4: String
    , val link_key_5: String
    , val link_key_6: String
) : ResponseModel
