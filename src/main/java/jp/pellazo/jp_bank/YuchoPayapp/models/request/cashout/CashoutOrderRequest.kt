/*
 * Describes a POST that places a cashout order carrying a PIN and an amount, with the two values
 * sent as a form body.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.cashout

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.cashout.CashoutOrderResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.f

class CashoutOrderRequest(val pin : String, val cashoutAmount : Int) : f<CashoutOrderResponse> {

    /**
     * stringValue holds the wire key used in httpBody.
     */
    enum class CodingKeys(val stringValue : String) {
        pin("pin"),
        cashoutAmount("cashout_amount"),
    }

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override val authorization: BankPay.Authorization
        get() = super.authorization

    override val path: String
        get() = "/api/v2/cashout/order"

    /**
     * Values are concatenated as given; pin 1234 and cashoutAmount 5000 give
     * pin=1234&cashout_amount=5000.
     */
    override fun httpBody(): String? {
        return CodingKeys.pin.stringValue + "=" + pin + "&" + CodingKeys.cashoutAmount.stringValue + "=" + cashoutAmount
    }

    override fun queryItems(): Map<String, String>? {
        return super.queryItems()
    }

    override fun responseType(): Class<CashoutOrderResponse> {
        return CashoutOrderResponse::class.java
    }
}
