package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * The response data class while checking whether reauthentication is required.
 */
class CheckReauthResponse (
        var data: ReauthModel
    ): ResponseHandler
