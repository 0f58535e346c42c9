/*
 * Groups the constants a client for one remote service works with: its base URL, the HTTP verbs,
 * the status strings a response can carry, a sealed error hierarchy and the service's error codes.
 * Each enum keeps its wire value in rawValue, so code that sends or parses text must use rawValue
 * rather than the Kotlin entry name, which differs in case or wording. ServerError extends
 * Throwable, so its cases can be thrown and then matched in a when that covers every subclass.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * A Kotlin object, so there is a single instance and the nested types are reached as
 * PopinfoConst.Method and so on without constructing anything.
 */
object PopinfoConst {
    //ポピンフォURL
    const val BASE_URL = "https://coupon.popinfo.jp"
    //---------------------------------------
    // PopinfoService
    //---------------------------------------

    /**
     *メソッド
     */
    enum class Method(val rawValue : String) {
        get("GET"),
        /**
         * The entry names are lower case while rawValue is the upper-case verb an HTTP client
         * expects; for example post maps to POST.
         */
        post("POST"),
        put("PUT"),
        delete("DELETE");
    }

    /**
     *　Response Constants
     */
    enum class ResponseConstants(val rawValue : String) {
        /**
         * A response's status text must equal one of these rawValue strings exactly, including the
         * space in another accessing, for a comparison by rawValue to find an entry.
         */
        okResponse("OK"),
        anotherAccessingResponse("another accessing");
    }


    //--------------------------------------------------------------------------------------------
    // ServerError
    //--------------------------------------------------------------------------------------------
    sealed class ServerError : Throwable() {
        /**
         * サーバーのエラーを返す
         */
        data class server(var code: Int, var errorMessage: String) : ServerError()

        /**
         * 接続状態が悪い場合
         */
        object badConnection : ServerError()

        /**
         * パラミータの不正
         */
        object typemismatch : ServerError()

        /**
         * タイムアウトエラー
         */
        object timeout : ServerError()

        /**
         * その他エラー
         */
        object unknown : ServerError()

    }

    //--------------------------------------------------------------------------------------------
    // Keyword Arguments
    //--------------------------------------------------------------------------------------------
    enum class Error(val rawValue: String) {
        /**
         * API リクエストの不正
         */
        incorrectRequestParameters(rawValue = "CPA-01-01"),

        /**
         * 無効なサービスID
         */
        invalidServiceId(rawValue = "CPA-01-03"),

        /**
         * サービスは削除されました
         */
        serviceIsDeleted(rawValue = "CPA-01-04"),

        /**
         * 無効なクーポンid
         */
        incorrectCouponId(rawValue = "CPA-01-05"),

        /**
         * 期間外
         */
        outOfVisibleDate(rawValue = "CPA-04-01"),

        /**
         * 配布できない
         */
        notDistributable(rawValue = "CPA-05-01"),

        /**
         * Max 上限に達しました
         */
        reachedMaxDistributableLimitPerUser(rawValue = "CPA-05-02"),

        /**
         * クーポンごとの利用可能上限に達しました
         */
        reachedTotalDistributableLimitPerCoupon(rawValue = "CPA-05-03"),

        /**
         * 配布開始前
         */
        notDistributableBeforeStart(rawValue = "CPA-05-04"),

        /**
         * 無効期限
         */
        outOfExpirationDate(rawValue = "CPA-05-05"),

        /**
         * 有効期限切れです
         */
        hasBeenExpired(rawValue = "CPA-06-01"),

        /**
         * 十分なクーポンがない
         */
        doesNotHaveEnoughCoupon(rawValue = "CPA-06-02"),

        /**
         *クーポンが残っていません
         */
        noCouponsLeft(rawValue = "CPA-06-03"),

        /**
         *お気に入りに追加済みです
         */
        hasBeenAddedToYourFavoritesAlready(rawValue = "CPA-07-01"),

        /**
         *お気に入りに登録されていません
         */
        notInYourFavorites(rawValue = "CPA-08-01"),

        /**
         * 内部システムエラー
         */
        internalServerError(rawValue = "CPA-99-01"),

        /**
         * 無効なキーワード引数
         */
        invalidKeywordArguments(rawValue = "E10000");
    }
}
