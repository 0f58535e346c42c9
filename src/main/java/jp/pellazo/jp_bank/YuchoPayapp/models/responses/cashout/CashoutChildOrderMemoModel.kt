/*
 * Holds one nullable string, user_private, so a missing value is allowed.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class CashoutChildOrderMemoModel(
    val user_private: String?
) : ResponseModel
