/*
 * Pairs a point_balance_total with a list of PointsHistoryDetail entries.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointsHistoryModel(
    val point_balance_total: Int,
    val point_detail: List<PointsHistoryDetail>
) : ResponseHandler
