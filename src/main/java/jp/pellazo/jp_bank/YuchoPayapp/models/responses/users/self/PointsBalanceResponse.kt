package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Response received from the server when fetching the point balance info.
 *  @property data The model containing point balance info.
 */
class PointsBalanceResponse (
    var data: PointsBalanceModel
): ResponseHandler
