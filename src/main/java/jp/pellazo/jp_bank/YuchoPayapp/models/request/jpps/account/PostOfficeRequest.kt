/*
 * Builds a GET search for offices by name, passing the search through query parameters rather than
 * a body, so httpBody stays at the ApiRequest default. isBank picks which name key and page size
 * are sent.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.PostOfficeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class PostOfficeRequest(
    val searchText: String,
    val page: Int,
    val isBank: Boolean
): ApiRequest<PostOfficeResponse> {

    override fun cancel() = super.cancel()
    override val authorization = BankPay.Authorization.cltToken
    override val method = BankPay.Method.get
    override val path = "/api/jpps/office/search"
    override fun httpBody() = super.httpBody()
    // Bank offices and network offices are searched by different keys and page sizes
    override fun queryItems() =
        when {
            // Example: searchText "Tokyo", page 2 and isBank true give jp_bank_name=Tokyo,
            // result=50, page=2.
            isBank -> mapOf(
                "jp_bank_name" to searchText,
                "result" to "50",
                "page" to "$page"
            )

            // With isBank false, the same input gives jp_network_name=Tokyo, result=30, page=2.
            // page is sent as given, with no range check.
            !isBank -> mapOf(
                "jp_network_name" to searchText,
                "result" to "30",
                "page" to "$page"
            )
            else -> mapOf(
                "" to searchText,
                "result" to "",
                "page" to "$page"
            )
        }
    override fun responseType() = PostOfficeResponse::class.java
}
