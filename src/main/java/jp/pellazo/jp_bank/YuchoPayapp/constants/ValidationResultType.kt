/*
 * Sealed base for validation outcomes; subclasses must share its module and package.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

sealed class ValidationResultType
