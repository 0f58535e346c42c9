package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Model received from server for issuing a device change code.
 * @property receipt_number The receipt number for the device change code request.
 * @property receipted_at The timestamp when this process was done.
 */
class ByMailModelChangeCodeIssueModel(
    val receipt_number: String,
    val receipted_at: String
): ResponseHandler
