/*
 * Describes a POST to the user's own my-number point payment user ID endpoint, sent with the user
 * token. It takes no constructor arguments and overrides no body, and responseType names
 * MyNumberUserIdResponse as the class the reply is read into.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.myNumberPoint

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.myNumberPoint.MyNumberUserIdResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiRequest

class MyNumberUserIdRequest : ApiRequest<MyNumberUserIdResponse> {
    override val path: String
        get() {
            return "/api/v2/users/self/mynumber_point/payment_user_id"
        }

    override val method: BankPay.Method
        get() = BankPay.Method.post

    override val authorization: BankPay.Authorization
        get() = BankPay.Authorization.usrToken

    override fun responseType(): Class<MyNumberUserIdResponse> = MyNumberUserIdResponse::class.java
}
