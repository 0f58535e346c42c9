/*
 * Holds the full receipt detail carried in ReceiptDetailResponse.data, combining amount and tax
 * figures, string timestamps, optional fee details and nested wallet, item, settlement, shop, user
 * and campaign models. Every nested model and the item list is nullable, so each branch can be
 * absent on its own and callers must null-check each one.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailModel (
    val receipt_id: String,
    val status: String,
    val raw_amount: Int,
    val point_amount: Int?,
    val tax_amount: Int,
    val paid_amount: Int,
    val tax_type: String,
    val tax_rate: Int,
    val amount: Int,
    val tax: Int,
    val created_at: String,
    val paid_at: String,
    val payment_type: String,
    val barcode: String?,
    val need_fee: Boolean?,
    val fee: Int?,
    val fee_name: String?,
    val fee_description: String?,
    val trade_code: String,
    val last_confirmed_At: String,
    val wallet: ReceiptDetailChildWalletModel?,
    val receipt_items: List<ReceiptDetailChildReceiptItemModel>?,
    val settlement_info: ReceiptDetailChildSettlementInfoModel?,
    val shop: ReceiptDetailChildShopModel?,
    val user: ReceiptDetailChildUserModel?,
    val giftee_campaign: ReceiptDetailChildGifteeCampaignModel?,
    val auto_financing_status: String?,
    val auto_financing_amount: Int?
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
