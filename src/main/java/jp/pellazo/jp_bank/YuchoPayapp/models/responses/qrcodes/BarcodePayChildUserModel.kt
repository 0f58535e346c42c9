/*
 * Holds one user's details as a ResponseHandler value.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * Only photo may be null; equality compares every field.
 */
data class BarcodePayChildUserModel(
    val user_id: String,
    val name: String,
    val name_kana: String,
    val app_domain: String,
    val gender: String,
    val age: Int,
    val birthday: String,
    val photo: String?): ResponseHandler
