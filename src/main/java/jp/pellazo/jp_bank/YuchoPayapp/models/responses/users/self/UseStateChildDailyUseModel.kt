/*
 * Holds daily limit_amount, use_amount and use_rate as Ints; no relation between them is checked.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class UseStateChildDailyUseModel (
    val limit_amount: Int,
    val use_amount: Int,
    val use_rate: Int,
) : ResponseHandler
