/*
 * Holds the begin and end dates that PointGrantRequest puts into its query string.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points

class PointGrantConditions (
    val target_date_begin: String,
    val target_date_end: String
)
