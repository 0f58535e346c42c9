/*
 * Wraps a list of SystemAnnounceModel in data; the list type allows it to be empty.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.system

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SystemAnnounceResponse (
    val data: List<SystemAnnounceModel>
) : ResponseHandler
