/*
 * Holds one user's profile as an immutable value marked ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Only the id, the four name fields and the two registration flags are non-null; every other field
 * may be null.
 */
data class UserInformationModel(

	val user_id: String,
	val first_name: String,
	val last_name: String,
	val first_name_kana: String,
	val last_name_kana: String,
	val user_status: String?,
	val app_domain: String?,
	val email: String?,
	val birthday: String?,
	val gender: String?,
	val phone: String?,
	val photo: String?,
	val card_registered: Boolean,
	val direct_bank_registered: Boolean
) : ResponseHandler
