/*
 * Wraps a PointsHistoryModel under one read-only data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PointsHistoryResponse(val data : PointsHistoryModel) : ResponseHandler
