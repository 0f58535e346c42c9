/*
 * Lists preference keys, each constant carrying the string used as the SharedPreferences key
 * through getKey().
 */
package app.util;

/**
 * Preferenceに保存するパラメータ名を列挙
 */
public enum PrefKey {
    firstLaunch("firstLaunch"), //初回起動
    biometricsEnable("biometricsEnable"),  // 生体認証設定
    deviceToken("deviceToken"),  // デバイストークン
    /**
     * The stored key string is "cashoutSetting", not the constant's name, so lookups must use
     * getKey() rather than name().
     */
    cashoutSettingEnable("cashoutSetting"),  // 出金設定有無
    crashLog("crashLog"),  //　クラッシュログ
    didShowBiometricAlert("didShowBiometricAlert"),
    didShowReauthAlert("didShowReauthAlert"),
    authForPublishCpmCode("authForPublishCpmCode"),

    //キャンペーンアラート表示有無
    didShowCampaignAlert("didShowCampaignAlert"),

    myNumberPointStatus("myNumberPointStatus"), //マイナンバーポイント利用状態
    usePointStatus("usePointStatus"),

    isMadotabUser("isMadotabUser"), //マドトク利用状態フラグ

    didShowUpdate135Alert("didShowUpdate135Alert"),

    // 単純生体認証
    receptionNumber("receptionNumber"),
    /**
     * These five keys are read and written together as one FidoAuthenticationParameters value in
     * PreferenceExtensionsKt.
     */
    dailyLimitAmount("dailyLimitAmount"),
    monthlyLimitAmount("monthlyLimitAmount"),
    originalDailyLimit("originalDailyLimit"),
    originalMonthlyLimit("originalMonthlyLimit");

    /**
     * This string, not the constant name, is what is persisted; changing it leaves values already
     * saved under the old key unreachable.
     */
    private final String key;

    PrefKey(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
