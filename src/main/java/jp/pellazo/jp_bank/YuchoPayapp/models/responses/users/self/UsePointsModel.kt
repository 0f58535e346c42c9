/*
 * Carries one nullable expired_at string, which callers must null-check.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class UsePointsModel (val expired_at: String?) : ResponseHandler
