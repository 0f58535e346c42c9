/*
 * Same three Int fields, applied to monthly_use; the last parameter has no trailing comma, unlike
 * its siblings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class UseStateChildMonthlyUseModel (
    val limit_amount: Int,
    val use_amount: Int,
    val use_rate: Int
) : ResponseHandler
