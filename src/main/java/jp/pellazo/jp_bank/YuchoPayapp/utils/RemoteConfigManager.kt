/*
 * Reads app settings from Firebase Remote Config. setUp stores the instance with a minimum fetch
 * interval and the XML defaults, fetchConfig pulls and activates new values, and the typed getters
 * read them by the keys of the three enums. getBoolean and getDouble catch every exception and
 * fall back to the enum's defaultValue, while getString lets errors through and the JSON getters
 * turn them into null. setUp must run before any other call.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import app.context.localizable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.LogEventName
import org.json.JSONArray
import org.json.JSONObject

object RemoteConfigManager {

    enum class RemoteConfigString(val key: String, val defaultValue: String) {
        /**
         * These defaults are evaluated once, when the enum class is first initialised, so later
         * resource or locale changes do not reach them.
         */
        PaymentDisabledMessage("payment_disabled_message", localizable(R.string.msg1069)),
        DateMyNumberPointUse("date_my_number_point_use",""),
        DateMyNumberPointRegister("date_my_number_point_register","" ),

        CountDownDisplayCategory("count_down_display_category", "none"),
        CoreBankingErrorMessages("corebanking_error_messages", ""),

        PaymentLimitAnnotationText("payment_limit_annotation_text", localizable(R.string.msg1077)),

        //アプリケーションリンク
        ApplicationLink("application_link", "[]");
    }

    enum class RemoteConfigBoolean(val key: String, val defaultValue: Boolean) {
        IsPaymentDisabled("is_payment_disabled", false),
        IsMyNumberPointPromotionVisible("is_my_number_point_promotion_visible", false),
        IsCoreBankingErrorMessageEnabled("is_corebanking_error_message_enabled", false);
    }

    enum class RemoteConfigDouble(val key: String, val defaultValue: Double) {
        MaxMonthlyPaymentLimitAmountInAppSetting("max_monthly_payment_limit_amount_in_app_setting", 300000.0),
        MaxDailyPaymentLimitAmountInAppSetting("max_daily_payment_limit_amount_in_app_setting", 100000.0);
    }

    /**
     * Reading this before setUp throws UninitializedPropertyAccessException; getBoolean and
     * getDouble catch it and return defaults.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * completion is reached only when the fetch completes, never from the failure path. Only a
     * throttled fetch is logged.
     */
    fun fetchConfig(completion: () -> Unit) {
        // A Task's complete listener runs on success and on failure alike, so completion also
        // follows a failed or throttled fetch; the failure listener only adds the logging.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { completion() }
            .addOnFailureListener { exception ->
                if (exception is FirebaseRemoteConfigFetchThrottledException) {
                    AnalyticsTracker.logEvent(LogEventName.remoteconfigFetchThrottled.rawValue)
                }
            }
    }

    /**
     * Any exception while reading, or a string other than the two literals checked, falls back to
     * key's enum default.
     */
    fun getBoolean(key: RemoteConfigBoolean): Boolean {
        return try {
            // The match is exact, so a stored "TRUE" or "1" yields the default.
            when (remoteConfig.getValue(key.key).asString()) {
                "true" -> true
                "false" -> false
                else -> key.defaultValue
            }
        } catch (e: Exception) {
            key.defaultValue
        }
    }

    /**
     * 0.0 is treated as unset, so a stored zero cannot be applied. For example,
     * MaxMonthlyPaymentLimitAmountInAppSetting then yields 300000.0.
     */
    fun getDouble(key: RemoteConfigDouble): Double {
        return try {
            val value = remoteConfig.getValue(key.key).asDouble()
            // A value that is not a number makes asDouble throw, and the catch turns that into the
            // default as well.
            if (value == 0.0) key.defaultValue else value
        } catch (e: Exception) {
            key.defaultValue
        }
    }

    /**
     * Returns null when the string does not parse, including when the stored value and the default
     * are both "".
     */
    fun getJsonObject(key: RemoteConfigString): JSONObject? = try {
        JSONObject(getString(key))
    } catch (ignored: Exception) {
        null
    }

    fun getJsonArray(key: RemoteConfigString): JSONArray? = try {
        JSONArray(getString(key))
    } catch (ignored: Exception) {
        null
    }

    /**
     * Unlike getBoolean and getDouble, nothing is caught here, so this throws if setUp() has not
     * run. An empty result is replaced by the default; keys whose default is also "" still return
     * "".
     */
    fun getString(key: RemoteConfigString): String {
        // Turns each literal backslash followed by n into a real line break, so a stored
        // line1\nline2 shows as two lines.
        val value = remoteConfig.getValue(key.key).asString().replace("\\n", "\n")
        // For example, an empty count_down_display_category gives "none".
        return if (value == "") key.defaultValue else value
    }

    /**
     * The instance must be stored first, because every following call goes through remoteConfig.
     */
    fun setUp() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(Constants.MINIMUM_FETCH_INTERVAL_IN_SECOND)
            .build()
        // Both calls return Tasks that are not awaited, so a getter called right after setUp may
        // run before the defaults are in place.
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default_value)
    }
}
