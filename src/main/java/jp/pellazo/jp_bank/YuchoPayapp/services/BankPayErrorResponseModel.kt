/*
 * Implements that error response as a data class that is also a Throwable, so it can be thrown and
 * caught.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay

data class BankPayErrorResponseModel(
    override var error: BankPay.Error?,
    override var error_description: String?,
    override var error_detail_message: String?,
    override var error_parameter: String?
) : Throwable(), BankPayErrorResponse {

    /**
     * httpStatus sits outside the constructor, so equals, hashCode and copy ignore it, and
     * copyWithNewErrorDetailMessage returns an instance whose httpStatus is null.
     */
    var httpStatus: Int? = null

    override fun copyWithNewErrorDetailMessage(errorDetailMessage: String): BankPayErrorResponseModel {
        return BankPayErrorResponseModel(error, error_description, errorDetailMessage, error_parameter)
    }
}
