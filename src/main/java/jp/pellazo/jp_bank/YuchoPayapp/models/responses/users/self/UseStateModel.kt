/*
 * Gathers name fields, user_status, change_enabled and app_Domain with three nested usage models
 * for daily_use, monthly_use and last_month_use.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Every field is non-null, so each nested usage object must be present.
 */
class UseStateModel (
    val first_name: String,
    val last_name: String,
    val first_name_kana: String,
    val last_name_kana: String,
    val user_status: String,
    val change_enabled: Boolean,
    val app_Domain: String,
    val daily_use: UseStateChildDailyUseModel,
    val monthly_use: UseStateChildMonthlyUseModel,
    val last_month_use: UseStateChildLastMonthlyUseModel
) : ResponseHandler
