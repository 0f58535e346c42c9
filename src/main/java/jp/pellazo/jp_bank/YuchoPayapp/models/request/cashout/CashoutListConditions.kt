/*
 * Holds begin and end bounds for a cashout history search; setResponseDate just defers to
 * ResponseHandler's default.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.cashout

import java.io.InputStream

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class CashoutListConditions(val paidAtBegin : String, val paidAtEnd : String) : ResponseHandler {
    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
