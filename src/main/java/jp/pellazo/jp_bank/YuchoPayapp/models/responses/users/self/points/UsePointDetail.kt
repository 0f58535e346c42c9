/*
 * Describes one point-use record as an immutable value, tying the points used to its payment,
 * shop, trade code and payment type.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * settlement_info, both auto_financing fields and receipt_items may be null, while use_point is
 * required here.
 */
data class UsePointDetail(
    val receipt_id:String,
    val status:String,
    val used_at:String,
    val use_point: Int,
    val paid_amount:Int,
    val shop_name:String,
    val trade_code:String,
    val payment_type:String,
    val settlement_info:SettlementInfo?,
    val auto_financing_status:String?,
    val auto_financing_amount: Int?,
    val receipt_items:List<ReceiptItems>?,
):ResponseHandler
