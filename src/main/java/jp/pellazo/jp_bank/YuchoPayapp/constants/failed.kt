/*
 * Validation failure carrying a message; two instances are equal when their messages match.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

data class failed(val message: String) : ValidationResultType() {

}
