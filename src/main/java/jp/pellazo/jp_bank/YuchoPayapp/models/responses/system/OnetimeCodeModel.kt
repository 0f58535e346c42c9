/*
 * Immutable holder for three non-null strings, onetime_code, code_type and expired_at; expired_at
 * stays a plain string and is never parsed here.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.system

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class OnetimeCodeModel(
    val onetime_code: String,
    val code_type: String,
    val expired_at: String,
) : ResponseHandler
