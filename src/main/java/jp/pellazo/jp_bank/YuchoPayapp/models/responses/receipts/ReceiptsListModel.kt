/*
 * Holds one receipt entry with its amounts as Int and its times, codes and status as String. Five
 * nested parts may be null, so callers must check each one before use.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Among the amounts, only deposit may be null.
 */
class ReceiptsListModel(
    val receipt_id: String,
    val status: String,
    val raw_amount: Int,
    val tax_amount: Int,
    val deposit: Int?,
    val paid_amount: Int,
    val tax_type: String,
    val tax_rate: Int,
    val paid_at: String,
    val operated_at: String,
    val payment_type: String,
    val trade_code: String,
    val wallet: ReceiptListWalletModel?,
    val has_receipt_memo: ReceiptListReceiptMemoModel?,
    val settlement_info: ReceiptListSettlementInfoModel?,
    val shop: ReceiptListShopModel?,
    val giftee_campaign: ReceiptListGifteeCampaignModel?
) :
    ResponseHandler
