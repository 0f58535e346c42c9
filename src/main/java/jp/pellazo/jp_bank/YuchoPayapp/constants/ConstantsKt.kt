@file:JvmName("ConstantsKt")

package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * [ValidationResult]の結果がsuccessかどうか
 */

val ValidationResult.isValid: Boolean
    get() = this.result is success
