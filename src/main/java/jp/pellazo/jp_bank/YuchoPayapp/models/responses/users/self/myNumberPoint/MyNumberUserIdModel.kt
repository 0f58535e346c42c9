/*
 * Holds payment_user_id, four separate security_cd strings, applied_at and mynumber_point_status;
 * every field is a non-null, read-only String.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.myNumberPoint

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class MyNumberUserIdModel(
    val payment_user_id: String,
    val security_cd_1: String,
    val security_cd_2: String,
    val security_cd_3: String,
    val security_cd_4: String,
    val applied_at: String,
    val mynumber_point_status: String
) : ResponseHandler
