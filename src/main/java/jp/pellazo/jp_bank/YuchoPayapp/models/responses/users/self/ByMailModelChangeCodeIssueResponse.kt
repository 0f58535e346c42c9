package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Response structure with data being the model from the server for issuing a device change code.
 */
class ByMailModelChangeCodeIssueResponse(
    val data: ByMailModelChangeCodeIssueModel
): ResponseHandler
