package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * This class represents the model containing point balance info.
 * @property point_balance_total The balance of the point account.
 */
class PointsBalanceModel(
    val point_balance_total: Int
): ResponseHandler
