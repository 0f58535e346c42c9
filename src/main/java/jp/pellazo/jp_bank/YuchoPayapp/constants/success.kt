/*
 * Carries a message string as one ValidationResultType variant.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

data class success(val message:String) : ValidationResultType()
