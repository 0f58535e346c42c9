package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Response received from the server when fetching the bank balance info.
 *  @property data The model containing balance info.
 */
class BankBalanceResponse(
    var data: BankBalanceModel
): ResponseHandler
