/*
 * Holds one stamp record with every field non-null; unlike the other models here, it does not
 * implement ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

data class Stamps(
    val master_stamp_id: String,
    val user_stamp_id: String,
    val distributor_type: String,
    val target_id: String,
    val distributor_name: String,
    val stamp_count: Int,
    val stamp_grant_type: String,
    val grant_unit: Int,
    val expired_at: String,
    val max_score: Int,
    val template_image_file: String
)
