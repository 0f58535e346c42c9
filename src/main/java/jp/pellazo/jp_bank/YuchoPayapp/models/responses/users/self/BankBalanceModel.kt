package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**
 * This class represents the model containing balance info.
 * @property bank_balance The balance of the bank account.
 */
class BankBalanceModel(
    val has_bank_account: Boolean,
    val bank_balance: Int?,
    val message:String?,
    val enabled_overdraft_from_bank: Boolean?,
    val enabled_overdraft_from_ginkopay: Boolean?,
    val enabled_fido_biometric: Boolean?
): ResponseHandler
