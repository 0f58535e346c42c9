/*
 * Holds one entry of a user's point history: required id, types, point amount, running total and
 * target_at time, plus nullable campaign, receipt and date fields.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * As a data class it gets value equality and copy; callers must null-check the optional fields.
 */
data class PointsHistoryDetail (
    val user_point_detail_id: Long,
    val user_point_transaction_type: String,
    val user_point_type: String,
    val campaign_id: String?,
    val campaign_name: String?,
    val receipt_id: Long?,
    val transaction_amount: Int?,
    val point_amount: Int,
    val point_balance: Int?,
    val point_balance_total: Int,
    val user_point_status: String?,
    val target_at: String,
    val effective_date: String?,
    val expiration_date: String?
) : ResponseHandler
