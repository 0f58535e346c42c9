/*
 * Holds app-wide limits, timeouts and defaults as compile-time constants, so their values are
 * inlined wherever they are used.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

object Constants {

    /** 一覧取得件数の上限 */
    const val MaxGetListCount = 30

    /** 認証試行上限 */
    const val lockAttemptMaxNumber = 5

    const val MAX_LENGTH_VERIFICATION_CODE = 4
    /**
     * This is a String, not a number, so arithmetic on it needs parsing first.
     */
    const val EXPIRED_TIME_VERIFICATION_CODE = "15"

    const val defaultTimeout = 12L

    const val clickThrottleFirstDuration = 1000L

    /** TMX */
    const val TMX_WAIT_TIME = 3L
    const val TMX_WAIT_TIME_SHORT = 1L
    const val TMX_PROFILE_TIMEOUT_SECOND = 8

    /** デフォルト座標 */
    const val DEFAULT_LAT = 35.6800403
    const val DEFAULT_LNG = 139.7646017

    /**
     * 15 * 60 gives 900 seconds, and the L suffix makes the product a Long.
     */
    const val MINIMUM_FETCH_INTERVAL_IN_SECOND = 15 * 60L

    const val CLIENT_ID = "YOUR_CLIENT_ID"
    const val CLIENT_SECRET =
        "YOUR_CLIENT_SECRET"
}
