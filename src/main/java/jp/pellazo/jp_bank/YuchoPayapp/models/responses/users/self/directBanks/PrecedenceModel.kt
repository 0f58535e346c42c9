/*
 * Describes one bank account entry with its order index and a precedence flag, as a
 * ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.directBanks

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PrecedenceModel (
	val order_index : Int,
	val bank_code_type : String,
	val bank_code : String,
	val branch_code : String,
	val bank_account_type : String,
	val bank_account_number : String,
	val precedence : Boolean
): ResponseHandler
