/*
 * Reads and writes typed app settings in one private SharedPreferences file, with a getter and
 * setter per setting keyed by a PrefKey constant. Every access goes through getPreferences, which
 * opens the file named by the application id, and every write goes through getEditor. All setters
 * but setCrashLog finish with apply, which updates memory at once and writes to disk in the
 * background. FidoAuthenticationParameters is stored as five separate entries and rebuilt on read,
 * and getStringByKey reads any string entry by its raw key.
 */
package app.util;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters;

import kotlin.g0.d.l;

/**
 * Preferenceを処理するための関数
 * プロパティに対応
 */
public final class PreferenceExtensionsKt {
    // 許容者検証プロパティ
    public static final boolean getAuthForPublishCpmCode(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // Defaults to true when never set, unlike the other boolean flags here, which default to
        // false.
        return getPreferences(contextWrapper).getBoolean(PrefKey.authForPublishCpmCode.getKey(), true);
    }

    public static final void setAuthForPublishCpmCode(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.authForPublishCpmCode.getKey(), value);
        editor.apply();
    }

    // 生体認証有効プロパティ
    public static final boolean getBiometricsEnable(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // An absent key reads as false, so biometrics count as disabled until
        // setBiometricsEnable(true) runs.
        return getPreferences(contextWrapper).getBoolean(PrefKey.biometricsEnable.getKey(), false);
    }

    public static final void setBiometricsEnable(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.biometricsEnable.getKey(), value);
        editor.apply();
    }

    // デバイストークンプロパティ
    public static final String getDeviceToken(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // Returns null when no token has been stored.
        return getPreferences(contextWrapper).getString(PrefKey.deviceToken.getKey(), null);
    }

    public static final void setDeviceToken(ContextWrapper contextWrapper, String value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        // In SharedPreferences, putString with null removes the key, so a later read returns the
        // null default again.
        editor.putString(PrefKey.deviceToken.getKey(), value);
        editor.apply();
    }

    // 生体認証アラート表示有無プロパティ
    public static final boolean getDidShowBiometricAlert(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        return getPreferences(contextWrapper).getBoolean(PrefKey.didShowBiometricAlert.getKey(), false);
    }

    public static final void setDidShowBiometricAlert(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.didShowBiometricAlert.getKey(), value);
        editor.apply();
    }

    // 再認証アラート表示有無プロパティ
    public static final boolean getDidShowReauthAlert(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        return getPreferences(contextWrapper).getBoolean(PrefKey.didShowReauthAlert.getKey(), false);
    }

    public static final void setDidShowReauthAlert(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.didShowReauthAlert.getKey(), value);
        editor.apply();
    }

    // クラッシュログプロパティ
    public static final String getCrashLog(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        return getPreferences(contextWrapper).getString(PrefKey.crashLog.getKey(), null);
    }

    public static final void setCrashLog(ContextWrapper contextWrapper, String str) {
        l.f(contextWrapper, "<this>");
        l.f(str, "log");
        Editor editor = getEditor(contextWrapper);
        editor.putString(PrefKey.crashLog.getKey(), str);
        // commit writes to disk synchronously on the calling thread, so the log is stored before
        // this returns; its boolean result is ignored.
        editor.commit();
    }

    private static final SharedPreferences getPreferences(ContextWrapper contextWrapper) {
        // Mode 0 is MODE_PRIVATE, so the file is private to this app; since this is the only place
        // the file is opened, all keys share this one file.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("jp.pellazo.jp_bank.YuchoPayapp", 0);
        l.e(sharedPreferences, "this.getSharedPreferences(BuildConfig.APPLICATION_ID, MODE_PRIVATE)");
        return sharedPreferences;
    }

    public static final Editor getEditor(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // Each call returns a new Editor; its changes take effect only after that editor's apply
        // or commit, so callers must finish with one of them.
        Editor editor = getPreferences(contextWrapper).edit();
        l.e(editor, "getDefaultSharedPreferences().edit()");
        return editor;
    }

    // 初回起動設定
    public static final void setFirstLaunch(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.firstLaunch.getKey(), !value);
        editor.apply();
    }

    // マドトク利用状況プロパティ
    public static final boolean getIsMadotabUser(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // Reads false until setIsMadotabUser stores a value.
        return getPreferences(contextWrapper).getBoolean(PrefKey.isMadotabUser.getKey(), false);
    }

    public static final void setIsMadotabUser(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.isMadotabUser.getKey(), value);
        editor.apply();
    }

    // マイナンバーポイントステータスプロパティ
    public static final String getMyNumberPointStatus(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // Null means no status has been saved yet.
        return getPreferences(contextWrapper).getString(PrefKey.myNumberPointStatus.getKey(), null);
    }

    public static final void setMyNumberPointStatus(ContextWrapper contextWrapper, String value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putString(PrefKey.myNumberPointStatus.getKey(), value);
        editor.apply();
    }

    // マイナポイントステータスプロパティ
    public static final void setUsePointStatus(ContextWrapper contextWrapper, boolean value) {
        l.f(contextWrapper, "<this>");
        Editor editor = getEditor(contextWrapper);
        editor.putBoolean(PrefKey.usePointStatus.getKey(), value);
        editor.apply();
    }

    public static final boolean getUsePointStatus(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // An absent key reads as false.
        return getPreferences(contextWrapper).getBoolean(PrefKey.usePointStatus.getKey(), false);
    }

    /**
     * Preferenceより単純生体認証用の各種パラメータを取得・設定する
     * @return FidoAuthenticationParameters
     */
    public static final FidoAuthenticationParameters getFidoAuthenticationParameters(ContextWrapper contextWrapper) {
        l.f(contextWrapper, "<this>");
        // Absent entries read as 0, so a device that never stored parameters gets a value with
        // every field 0 rather than null. The three amounts are longs and the two original limits
        // are ints, matching the put calls in setFidoAuthenticationParameters; reading a key
        // stored with the other type throws ClassCastException.
        return new FidoAuthenticationParameters(
                getPreferences(contextWrapper).getLong(PrefKey.receptionNumber.getKey(), 0L),
                getPreferences(contextWrapper).getLong(PrefKey.dailyLimitAmount.getKey(), 0L),
                getPreferences(contextWrapper).getLong(PrefKey.monthlyLimitAmount.getKey(), 0L),
                getPreferences(contextWrapper).getInt(PrefKey.originalDailyLimit.getKey(), 0),
                getPreferences(contextWrapper).getInt(PrefKey.originalMonthlyLimit.getKey(), 0));
    }

    public static final void setFidoAuthenticationParameters(ContextWrapper contextWrapper, FidoAuthenticationParameters parameters) {
        l.f(contextWrapper, "<this>");
        l.f(parameters, "parameters");
        Editor editor = getEditor(contextWrapper);
        editor.putLong(PrefKey.receptionNumber.getKey(), parameters.getReceptionNumber());
        editor.putLong(PrefKey.dailyLimitAmount.getKey(), parameters.getDailyLimitAmount());
        editor.putLong(PrefKey.monthlyLimitAmount.getKey(), parameters.getMonthlyLimitAmount());
        editor.putInt(PrefKey.originalDailyLimit.getKey(), parameters.getOriginalDailyLimit());
        editor.putInt(PrefKey.originalMonthlyLimit.getKey(), parameters.getOriginalMonthlyLimit());
        // All five entries go through one editor and one apply, so they are published to memory
        // together rather than one at a time.
        editor.apply();
    }

    public static final String getStringByKey(ContextWrapper contextWrapper, String key) {
        l.f(contextWrapper, "<this>");
        l.f(key, "key");
        // Returns null for a missing key; a key that holds a non-string value makes getString
        // throw ClassCastException.
        return getPreferences(contextWrapper).getString(key, null);
    }
}
