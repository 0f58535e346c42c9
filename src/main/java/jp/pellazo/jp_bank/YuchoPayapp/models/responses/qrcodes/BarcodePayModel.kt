/*
 * Holds one barcode payment record as an immutable data class: receipt, amounts, tax, fee,
 * timestamps kept as plain strings, and nested payment method, settlement, shop and user models.
 * Properties typed nullable may be null; all others must be non-null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class BarcodePayModel(
    val receipt_id : String,
    val status : String,
    val raw_amount : Int,
    val point_amount : Int?,
    val tax_amount : Int,
    val paid_amount : Int,
    val tax_type : String,
    val tax_rate : Int,
    val amount : Long,
    val tax : Long,
    val created_at : String,
    val paid_at : String,
    val payment_type : String,
    val barcode : String,
    val need_fee : Boolean,
    val fee : Int?,
    val trade_code : String,
    val last_confirmed_at : String,
    val payment_method : BarcodePayChildPaymentMethodModel?,
    val settlement_info : BarcodePayChildSettlementInfoModel?,
    val shop_share_note : String?,
    val shop : BarcodePayChildShopModel,
    val user : BarcodePayChildUserModel,
    val note : String,
    val auto_financing_status : String?,
    val auto_financing_amount : Int?
): ResponseHandler {
    /**
     * Adds no behavior of its own; it passes the stream to ResponseHandler's default
     * implementation, so how the stream is handled is decided there.
     */
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
