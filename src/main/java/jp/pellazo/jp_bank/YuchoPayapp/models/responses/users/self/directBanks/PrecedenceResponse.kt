/*
 * Wraps exactly one PrecedenceModel under a non-null data field.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.directBanks

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PrecedenceResponse (
	val data : PrecedenceModel
) : ResponseHandler
