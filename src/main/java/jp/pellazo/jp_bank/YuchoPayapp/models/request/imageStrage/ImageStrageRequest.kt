/*
 * Describes a GET request whose path is the image URL given by the caller, with the reply decoded
 * as ImageStrageResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.imageStrage

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.imageStrage.ImageStrageResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.f as BankPayRequest

data class ImageStrageRequest(val imageUrl : String) : BankPayRequest<ImageStrageResponse> {
    override val method: BankPay.Method
        get() = BankPay.Method.get
    /**
     * The caller's URL is returned unchanged as the path, with nothing added to it.
     */
    override val path: String
        get() = imageUrl

    override fun responseType(): Class<ImageStrageResponse> {
        return ImageStrageResponse::class.java
    }
}
