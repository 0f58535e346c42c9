/*
 * Holds the paid-at start and end strings that ReceiptsListReqests sends as query filters.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptsListConditions (
    val paidAtBegin:String,
    val paidAtEnd:String,
): ResponseHandler
