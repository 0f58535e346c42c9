/*
 * Wraps exactly one OnetimeCodeModel in a non-null data property, typed as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.system

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SystemOnetimeCodeResponse(
    val data: OnetimeCodeModel
) : ResponseHandler
