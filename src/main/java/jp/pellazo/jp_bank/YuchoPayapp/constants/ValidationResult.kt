/*
 * Wraps one ValidationResultType; data class equality compares the wrapped result.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

data class ValidationResult(val result: ValidationResultType) {

}
