/*
 * Builds a GET search for receiving post offices by name, sent with the cltToken authorization and
 * paged through the page field; isBank picks which name field is searched and how many results are
 * asked for.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.account

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.account.PostOfficeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

/*
*
* 受取局検索
*
* @property searchText 受け取り郵便局
* @property page ページ番号
* @property isBank 選択するトグル(true: 郵銀局 / false: ネット局)
*/
class PostOfficeRequest(val searchText : String, val page: Int, val isBank : Boolean)
    : ApiRequest<PostOfficeResponse> {

    override val method: BankPay.Method
        get() = BankPay.Method.get

    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.cltToken

    override val path: String
        get() = "/api/jpps/office/search"

    override fun httpBody(): String? {
        return super.httpBody()
    }

    /**
     * The two branches cover every Boolean, so the empty starting values never reach the map; for
     * example isBank false, searchText abc and page 2 give jp_network_name=abc, result=30, page=2.
     */
    override fun queryItems(): Map<String, String>? {
        var searchKey = ""
        var resultLimit = ""
        if (isBank) {
            searchKey = "jp_bank_name"
            resultLimit = "50"
        } else if(!isBank) {
            searchKey = "jp_network_name"
            resultLimit = "30"
        }

        return mapOf(
            searchKey to searchText,
            "result" to resultLimit,
            "page" to page.toString())
    }

    override fun responseType(): Class<PostOfficeResponse> {
        return PostOfficeResponse::class.java
    }
}
