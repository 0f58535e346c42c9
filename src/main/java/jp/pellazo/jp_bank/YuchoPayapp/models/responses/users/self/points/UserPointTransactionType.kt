/*
 * Names point transaction kinds, each carrying its snake_case string form in rawValue.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points

enum class UserPointTransactionType (val rawValue: String)  {
    earned("earned"),
    earnCanceled("earn_canceled")
}
