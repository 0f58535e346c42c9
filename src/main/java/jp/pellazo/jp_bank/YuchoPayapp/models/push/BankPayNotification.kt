/*
 * Declares no members; InformationModel and PaymentModel implement it as a common type.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.push

interface BankPayNotification
