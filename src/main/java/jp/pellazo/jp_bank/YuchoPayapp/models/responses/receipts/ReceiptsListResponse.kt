/*
 * Pairs a list of receipt entries, which is never null, with a summary that may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptsListResponse(
    val data: List<ReceiptsListModel>,
    val summary: ReceiptsListSummaryModel?
) :
    ResponseHandler
