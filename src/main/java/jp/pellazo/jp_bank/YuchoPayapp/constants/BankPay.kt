/*
 * Groups the payment API's constants: a throwable error hierarchy, request parameters and HTTP
 * verbs, tables of error codes, a web path and token modes. Most enums hold a rawValue string used
 * for comparing or sending. The core banking table instead pairs each code with a localized
 * message that is looked up once, when the enum class is initialized, and then kept.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

import app.context.localizable as getString2
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

object BankPay {

    /**
     * Extending Throwable lets an error be thrown as well as matched. Because the class is sealed,
     * a when over its six cases can be exhaustive.
     */
    sealed class ServerError: Throwable(), ResponseHandler {
        /**
         * The properties are var, so these data classes are mutable, and equals and hashCode
         * follow their current values.
         */
        data class server(var code: Int, var errorMessage: String): ServerError()
        data class client(var code: Int): ServerError()
        object badConnection : ServerError()
        object typemismatch : ServerError()
        object timeout: ServerError()
        object unknown: ServerError()
    }

    //region enum
    enum class Param(val rawValue: String) {
        /**
         * cltGrantType and usrGrantType hold the OAuth 2.0 grant type strings for the client
         * credentials grant and the password grant.
         */
        xPalletDomain("jpps"),
        cltGrantType("client_credentials"),
        usrGrantType("password"),
        scope("regular_consumer"),
        accessType("user")
    }

    /**
     * rawValue holds the upper-case method name used in the HTTP request line.
     */
    enum class Method(val rawValue: String) {
        get("GET"),
        post("POST"),
        put("PUT"),
        delete("DELETE")
    }

    /**
     * Look up entries by the code field, not by name. Names are lower case, and numeric codes get
     * an n prefix, e.g. code 3301 is entry n3301.
     */
    enum class CoreBankingError(val code: String, val message: String) {
        o153("O153", getString2(R.string.msg_cbe_O153)),
        p001("P001", getString2(R.string.msg_cbe_P001)),
        p006("P006", getString2(R.string.msg_cbe_P006)),
        p009("P009", getString2(R.string.msg_cbe_P009)),
        p429("P429", getString2(R.string.msg_cbe_P429)),
        p430("P430", getString2(R.string.msg_cbe_P430)),
        p449("P449", getString2(R.string.msg_cbe_P449)),
        p452("P452", getString2(R.string.msg_cbe_P452)),
        p453("P453", getString2(R.string.msg_cbe_P453)),
        p454("P454", getString2(R.string.msg_cbe_P454)),
        p487("P487", getString2(R.string.msg_cbe_P487)),
        p488("P488", getString2(R.string.msg_cbe_P488)),
        p489("P489", getString2(R.string.msg_cbe_P489)),
        p504("P504", getString2(R.string.msg_cbe_P504)),
        p505("P505", getString2(R.string.msg_cbe_P505)),
        p512("P512", getString2(R.string.msg_cbe_P512)),
        p517("P517", getString2(R.string.msg_cbe_P517)),
        p528("P528", getString2(R.string.msg_cbe_P528)),
        p529("P529", getString2(R.string.msg_cbe_P529)),
        p547("P547", getString2(R.string.msg_cbe_P547)),
        p551("P551", getString2(R.string.msg_cbe_P551)),
        p552("P552", getString2(R.string.msg_cbe_P552)),
        p728("P728", getString2(R.string.msg_cbe_P728)),
        q001("Q001", getString2(R.string.msg_cbe_Q001)),
        q003("Q003", getString2(R.string.msg_cbe_Q003)),
        q007("Q007", getString2(R.string.msg_cbe_Q007)),
        n3301("3301", getString2(R.string.msg_cbe_3301)),
        n3302("3302", getString2(R.string.msg_cbe_3302)),
        n3303("3303", getString2(R.string.msg_cbe_3303)),
    }

    /**
     * rawValue holds the code, and each entry name is its lower-case form, e.g. G06 is g06.
     */
    enum class PaymentFailed(val rawValue: String) {
        g06("G06"),
        g07("G07"),
        g30("G30"),
        g60("G60"),
        g65("G65"),
        g83("G83"),
        g85("G85"),
        g91("G91"),
        g97("G97")
    }

    /**
     * Appending a code right after this string fills in the onetime_code query value. The path is
     * relative and needs a base URL in front of it.
     */
    enum class WebUrl(val rawValue: String) {
        regiserBank("/web/users/register_bank?onetime_code=")
    }

    /**
     * rawValue is the string to compare against. Most entries share their name, but
     * no_bank_account maps to user_bank_account, so lookups by name and by rawValue differ for
     * that entry.
     */
    enum class Error(val rawValue: String) {
        unauthorized("unauthorized"),
        unauthorized_user("unauthorized_user"),
        user_access_token_required("user_access_token_required"),
        invalid_access_token("invalid_access_token"),
        expired_access_token("expired_access_token"),
        locked_access_token("locked_access_token"),
        api_not_found("api_not_found"),
        resource_not_found("resource_not_found"),
        missing_parameter("missing_parameter"),
        invalid_parameter("invalid_parameter"),
        not_allowed_client("not_allowed_client"),
        incorrect_password("incorrect_password"),
        server_error("server_error"),
        temporarily_unavailable("temporarily_unavailable"),
        invalid_request("invalid_request"),
        unsupported_grant_type("unsupported_grant_type"),
        invalid_client("invalid_client"),
        invalid_grant("invalid_grant"),
        unauthorized_client("unauthorized_client"),
        incorrect_pin("incorrect_pin"),
        incorrect_parameter("incorrect_parameter"),
        incorrect_auth_code("incorrect_auth_code"),
        invalid_status("invalid_status"),
        resource_locked("resource_locked"),
        registered("registered"),
        invalid_brand("invalid_brand"),
        invalid_credit_card("invalid_credit_card"),
        payment_failed("payment_failed"),
        point_failed("point_failed"),
        tkp_failed("tkp_failed"),
        no_bank_account("user_bank_account"),
        failed("failed"),
    }

    /**
     * Which token a request carries: the client token, the user token, or none.
     */
    enum class Authorization {
        cltToken,
        usrToken,
        none
    }
    //endregion

    const val BASE_URL = "https://payments.example:1443"
}
