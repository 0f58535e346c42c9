/*
 * Same three Int fields as the daily model, applied to last_month_use; nothing here checks their
 * values.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class UseStateChildLastMonthlyUseModel (
    val limit_amount: Int,
    val use_amount: Int,
    val use_rate: Int,
) : ResponseHandler
