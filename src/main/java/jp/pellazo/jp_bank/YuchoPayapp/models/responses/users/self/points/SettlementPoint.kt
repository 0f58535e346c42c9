/*
 * Holds one settled payment as an immutable value: receipt, amount, time, shop, points used and
 * the grant details attached to it.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SettlementPoint(
    val receipt_uuid: String,
    val paid_amount: Int,
    val paid_at: String,
    val use_point: Int?,
    val shop_name: String,
    val auto_financing_status:String?,
    val auto_financing_amount:Int?,
    val grant_point_detail:List<GrantPointDetail>,
):ResponseHandler
