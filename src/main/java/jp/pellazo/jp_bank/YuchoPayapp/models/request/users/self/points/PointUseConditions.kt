/*
 * Holds the begin and end dates that PointUseRequest puts into its query string.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points

class PointUseConditions (
    val target_date_begin: String,
    val target_date_end: String
)
