/*
 * Reads typed values from Firebase Remote Config through keys held in three enums, each key paired
 * with a fallback value. setUp must run first: it stores the j_2 instance in the static
 * remoteConfig field, and every other method reaches that field through getRemoteConfig, which
 * throws while it is null. fetchConfig runs its completion only from a success listener.
 * getBoolean, getDouble and getString each read one key and substitute the enum default for
 * unusable values, and the JSON readers parse getString's result.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

import app.context.RootContextKt;

import com.google.firebase.remoteconfig.j_2;
import com.google.firebase.remoteconfig.m;
import com.google.firebase.remoteconfig.o;

import d.b.a.b.h.i_2;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.constants.LogEventName;

import kotlin.g0.d.l;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteConfigManager {

    public enum RemoteConfigString {
        /**
         * Defaults are evaluated once, when the enum constants are created, so the two
         * resource-backed messages call RootContextKt.getString2 at that moment.
         */
        PaymentDisabledMessage("payment_disabled_message", RootContextKt.getString2(R.string.msg1069)),
        DateMyNumberPointUse("date_my_number_point_use",""),
        DateMyNumberPointRegister("date_my_number_point_register","" ),

        CountDownDisplayCategory("count_down_display_category", "none"),
        CoreBankingErrorMessages("corebanking_error_messages", ""),

        PaymentLimitAnnotationText("payment_limit_annotation_text", RootContextKt.getString2(R.string.msg1077)),

        //アプリケーションリンク
        ApplicationLink("application_link", "[]");

        private final String key;
        private final String defaultValue;

        RemoteConfigString(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }
    }

    public enum RemoteConfigBoolean {
        IsPaymentDisabled("is_payment_disabled", false),
        IsMyNumberPointPromotionVisible("is_my_number_point_promotion_visible", false),
        IsCoreBankingErrorMessageEnabled("is_corebanking_error_message_enabled", false);

        private final String key;
        private final boolean defaultValue;

        RemoteConfigBoolean(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }
    }

    public enum RemoteConfigDouble {
        /**
         * getDouble treats a remote 0.0 as unset, so a remote 0.0 reads as 100000.0 for the daily
         * limit and 300000.0 for the monthly one.
         */
        MaxMonthlyPaymentLimitAmountInAppSetting("max_monthly_payment_limit_amount_in_app_setting", 300000.0),
        MaxDailyPaymentLimitAmountInAppSetting("max_daily_payment_limit_amount_in_app_setting", 100000.0);

        private final String key;
        private final double defaultValue;

        RemoteConfigDouble(String key, double defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public double getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }

    }


    public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private RemoteConfigManager() {}

    /**
     * Shared by the single INSTANCE, and null until setUp or setRemoteConfig assigns it.
     */
    public static j_2 remoteConfig;

    /**
     * Runs completion each time the listener registered with b fires; the it argument is not
     * otherwise used.
     */
    private static final void onFetchComplete(final kotlin.g0.c.a completion, final i_2 it) { l.f(completion, "$completion"); l.f(it, "it"); completion.invoke(); }

    /**
     * Only a failure that is an m is logged, under remoteconfigFetchThrottled; other exceptions
     * are ignored, and completion does not run on this path.
     */
    private static final void onFetchFailure(final Exception exception) { l.f(exception, "exception"); m throttledException = exception instanceof m ? (m)exception : null; if(null != throttledException) { AnalyticsTracker.INSTANCE.logEvent(LogEventName.remoteconfigFetchThrottled.getRawValue()); } }

    /**
     * completion is reachable only through onFetchComplete, so a caller waiting on it gets no call
     * when onFetchFailure handles the error.
     */
    public final void fetchConfig(@NotNull final kotlin.g0.c.a<kotlin.z> completion) { l.f(completion, "completion"); getRemoteConfig().c().b(it -> onFetchComplete(completion, it)).d(exception -> onFetchFailure(exception)); }

    public final boolean getBoolean(@NotNull final RemoteConfigManager.RemoteConfigBoolean key) {
        l.f(key, "key");

        boolean value = false;

        // Only the exact strings "true" and "false", compared with l.b, decide the result; any
        // other value, or an exception while reading, yields the enum default.
        try {
            String stringValue = getRemoteConfig().f(key.getKey()).b();
            if (l.b(stringValue, "true")) {
                value = true;
            } else if (l.b(stringValue, "false")) {
                value = false;
            } else {
                value = key.getDefaultValue();
            }
        } catch (Exception e) {
            value = key.getDefaultValue();
        }
        return value;
    }

    public final double getDouble(@NotNull final RemoteConfigManager.RemoteConfigDouble key){
        l.f(key, "key");
        try {
            double value = getRemoteConfig().f(key.getKey()).a();
            // Zero counts as missing, so no key can be set to 0.0 remotely; exceptions fall back
            // to the default as well.
            if(value == 0.0) {
                value = key.getDefaultValue();
            }

            return value;
        } catch (Exception e) {
            return key.getDefaultValue();
        }
    }

    @Nullable
    public final JSONObject getJsonObject(@NotNull RemoteConfigString key){
        l.f(key, "key");
        String jsonString = RemoteConfigManager.INSTANCE.getString(key);

        JSONObject jsonObject = null;
        try {
            // Text that is not a JSON object yields null rather than an exception.
            jsonObject = new JSONObject(jsonString);
        } catch (Exception ignored) {}

        return jsonObject;
    }

    @Nullable
    public final JSONArray getJsonArray(@NotNull RemoteConfigString key){
        l.f(key, "key");
        String jsonString = RemoteConfigManager.INSTANCE.getString(key);

        JSONArray jsonArray = null;
        try {
            // As in getJsonObject, a parse failure returns null.
            jsonArray = new JSONArray(jsonString);
        } catch (Exception ignored) {}

        return jsonArray;
    }

    @NotNull
    public final String getString(@org.jetbrains.annotations.NotNull RemoteConfigManager.RemoteConfigString key) {
        l.f(key, "key");
        // This has no try block, unlike the boolean and double readers, so a failure while reading
        // propagates to the caller.
        String rawValue = getRemoteConfig().f(key.getKey()).b();
        l.e(rawValue, "remoteConfig.getValue(key.rawValue).asString()");
        // The raw text goes through kotlin.m0.l.v with the two-character sequence backslash-n and
        // a real newline; the enum default is used only when the result is empty.
        String value = kotlin.m0.l.v(rawValue, "\\n", "\n", false, 4, (Object)null);
        if (l.b(value, "")) {
            value = key.getDefaultValue();
        }

        return value;
    }

    public final j_2 getRemoteConfig() {
            j_2 config = remoteConfig;
            // l.q followed by throw null makes every reader fail until setUp has assigned the
            // field.
            if (config == null) {
                l.q("remoteConfig");
                throw null;
            }

            return config;
        }

    public final void setUp() {
        j_2 instance = j_2.d();
        l.e(instance, "getInstance()");
        // The instance is stored before the next two calls because both go through
        // getRemoteConfig, which throws on a null field.
        setRemoteConfig(instance);
        o settings = (new o.b_2()).d(900L).c();
        l.e(settings, "Builder()\n            .setMinimumFetchIntervalInSeconds(Constants.MINIMUM_FETCH_INTERVAL_IN_SECOND)\n            .build()");
        getRemoteConfig().r(settings);
        getRemoteConfig().s(R.xml.remote_config_default_value);
    }

    public final void setRemoteConfig( j_2 remoteConfig) { l.f(remoteConfig, "<set-?>"); RemoteConfigManager.remoteConfig = remoteConfig; }
}
