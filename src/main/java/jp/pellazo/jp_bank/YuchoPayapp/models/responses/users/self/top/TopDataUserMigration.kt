/*
 * Holds the user-migration details, which carry only a required login ID type string.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class TopDataUserMigration constructor(
    val login_id_type: String
): ResponseHandler
