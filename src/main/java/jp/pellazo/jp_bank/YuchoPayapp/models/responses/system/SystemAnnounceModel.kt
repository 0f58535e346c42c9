/*
 * Holds title, content, start_at and end_at, each nullable, so readers must handle any of them
 * being null; the times stay unparsed strings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.system

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SystemAnnounceModel (
    val title: String?,
    val content: String?,
    val start_at: String?,
    val end_at: String?
) : ResponseHandler
