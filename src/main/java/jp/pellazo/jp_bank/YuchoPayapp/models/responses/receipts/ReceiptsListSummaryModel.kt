/*
 * Holds totals for a receipt list as one Int count and two Float sums.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptsListSummaryModel(
    val total_count: Int,
    val total_price: Float,
    val total_ppoint: Float
) :
    ResponseHandler
