/*
 * Sends a user's contact message as a form-encoded POST body with one content field; the reply
 * carries no data and maps to VoidResponse.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.systemConfig

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest
import java.net.URLEncoder

class ContactRequest(
    
    val content: String?
): ApiRequest<VoidResponse> {
    enum class CodingKeys(val stringValue: String) {
        
        Content("content");
    }
    override val path: String
        get() = "/api/v2/systemconfig/contact"
    override val method: BankPay.Method
        get() = BankPay.Method.post
    /**
     * The value is URL-encoded as UTF-8, so a content of "hi there" is sent as content=hi+there.
     */
    override fun httpBody(): String? {
        return "${CodingKeys.Content.stringValue}=${URLEncoder.encode(content.toString(), "UTF-8")}"
    }
    override fun responseType(): Class<VoidResponse> {
        return VoidResponse::class.java
    }
}
