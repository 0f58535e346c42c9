/*
 * Typed getters and setters for app properties kept in one private SharedPreferences file, with
 * keys from PrefKey. Each getter supplies a default for a missing key. Each setter opens a new
 * editor, writes one key and applies it. The crash log is the exception: it commits synchronously.
 * A key must always be read with the same type it was written with. The context-first forms at the
 * end delegate to these extensions, and the keystore's getDeviceToken reads and clears the device
 * token here when moving it.
 */
@file:JvmName("PreferenceExtensionsKt")

package app.util

import android.content.ContextWrapper
import android.content.SharedPreferences
import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters

/*
 * Preferenceを処理するための関数
 * プロパティに対応
 */

// 許容者検証プロパティ
fun ContextWrapper.getAuthForPublishCpmCode(): Boolean {
    // Unlike the other flags, this one reads true when never stored.
    return getPreferences().getBoolean(PrefKey.authForPublishCpmCode.key, true)
}

/**
 * Every setter follows this shape: a new editor per call, one put, then apply. apply updates the
 * in-memory values at once and writes to disk in the background.
 */
fun ContextWrapper.setAuthForPublishCpmCode(value: Boolean) {
    val editor = getEditor()
    // Since the getter defaults to true, storing false is the only way to change what callers see
    // before any write.
    editor.putBoolean(PrefKey.authForPublishCpmCode.key, value)
    editor.apply()
}

// 生体認証有効プロパティ
fun ContextWrapper.getBiometricsEnable(): Boolean {
    // False when never stored, so biometrics count as disabled until set.
    return getPreferences().getBoolean(PrefKey.biometricsEnable.key, false)
}

fun ContextWrapper.setBiometricsEnable(value: Boolean) {
    val editor = getEditor()
    editor.putBoolean(PrefKey.biometricsEnable.key, value)
    editor.apply()
}

// デバイストークンプロパティ
fun ContextWrapper.getDeviceToken(): String? {
    // Reads null when no token was saved. Passing null to setDeviceToken removes the key, as
    // putString with null does.
    return getPreferences().getString(PrefKey.deviceToken.key, null)
}

/**
 * The keystore's getDeviceToken calls this with null after copying the token there, which removes
 * the key here.
 */
fun ContextWrapper.setDeviceToken(value: String?) {
    val editor = getEditor()
    editor.putString(PrefKey.deviceToken.key, value)
    editor.apply()
}

// 生体認証アラート表示有無プロパティ
fun ContextWrapper.getDidShowBiometricAlert(): Boolean {
    // False when never stored, so the biometric alert counts as not yet shown on a fresh install.
    return getPreferences().getBoolean(PrefKey.didShowBiometricAlert.key, false)
}

fun ContextWrapper.setDidShowBiometricAlert(value: Boolean) {
    val editor = getEditor()
    editor.putBoolean(PrefKey.didShowBiometricAlert.key, value)
    editor.apply()
}

// 再認証アラート表示有無プロパティ
fun ContextWrapper.getDidShowReauthAlert(): Boolean {
    // Reads false until setDidShowReauthAlert(true) has been stored.
    return getPreferences().getBoolean(PrefKey.didShowReauthAlert.key, false)
}

fun ContextWrapper.setDidShowReauthAlert(value: Boolean) {
    val editor = getEditor()
    editor.putBoolean(PrefKey.didShowReauthAlert.key, value)
    editor.apply()
}

// クラッシュログプロパティ
fun ContextWrapper.getCrashLog(): String? {
    // Null when no crash log has been stored.
    return getPreferences().getString(PrefKey.crashLog.key, null)
}

/**
 * The parameter is a non-null String, so unlike the device token setter this one cannot remove the
 * key.
 */
fun ContextWrapper.setCrashLog(log: String) {
    val editor = getEditor()
    editor.putString(PrefKey.crashLog.key, log)
    // commit writes to disk before returning, unlike apply elsewhere, so the log is kept even
    // if the process ends right after this call.
    editor.commit()
}

/**
 * Private, so code elsewhere reaches the file only through these accessors or getEditor.
 */
private fun ContextWrapper.getPreferences(): SharedPreferences {
    // Every property lives in one file named by this package string; mode 0 is MODE_PRIVATE.
    return getSharedPreferences("jp.pellazo.jp_bank.YuchoPayapp", 0)
}

/**
 * Each setter takes a fresh editor and applies it. Callers using this editor directly must
 * call apply or commit themselves, or nothing is written.
 */
fun ContextWrapper.getEditor(): SharedPreferences.Editor {
    return getPreferences().edit()
}

// 初回起動設定
fun ContextWrapper.setFirstLaunch(value: Boolean) {
    // The stored value is the negation: setFirstLaunch(true) writes false under firstLaunch.
    val editor = getEditor()
    editor.putBoolean(PrefKey.firstLaunch.key, !value)
    editor.apply()
}

// Read back through the same negation, so nothing stored means a first launch.
fun ContextWrapper.getFirstLaunch(): Boolean {
    // Trace: with nothing stored, false is read and negated to true. After setFirstLaunch(false),
    // the stored true negates to false.
    return !getPreferences().getBoolean(PrefKey.firstLaunch.key, false)
}

// マドトク利用状況プロパティ
fun ContextWrapper.getIsMadotabUser(): Boolean {
    // Reads false when never stored.
    return getPreferences().getBoolean(PrefKey.isMadotabUser.key, false)
}

fun ContextWrapper.setIsMadotabUser(value: Boolean) {
    val editor = getEditor()
    editor.putBoolean(PrefKey.isMadotabUser.key, value)
    editor.apply()
}

// マイナンバーポイントステータスプロパティ
fun ContextWrapper.getMyNumberPointStatus(): String? {
    // Null when never stored or after setMyNumberPointStatus(null).
    return getPreferences().getString(PrefKey.myNumberPointStatus.key, null)
}

/**
 * Passing null removes the stored status, so the getter reads null again.
 */
fun ContextWrapper.setMyNumberPointStatus(value: String?) {
    val editor = getEditor()
    editor.putString(PrefKey.myNumberPointStatus.key, value)
    editor.apply()
}

// マイナポイントステータスプロパティ
fun ContextWrapper.setUsePointStatus(value: Boolean) {
    // Stored as a boolean under its own key, separate from the string status above.
    val editor = getEditor()
    editor.putBoolean(PrefKey.usePointStatus.key, value)
    editor.apply()
}

fun ContextWrapper.getUsePointStatus(): Boolean {
    // Reads false when never stored.
    return getPreferences().getBoolean(PrefKey.usePointStatus.key, false)
}

/**
 * Preferenceより単純生体認証用の各種パラメータを取得・設定する
 * @return FidoAuthenticationParameters
 */
fun ContextWrapper.getFidoAuthenticationParameters(): FidoAuthenticationParameters {
    // Keys never written read as 0. The three amounts are read as long and the two original
    // limits as int. These types must match the setter's, since reading a key stored with
    // another type throws ClassCastException.
    return FidoAuthenticationParameters(
        getPreferences().getLong(PrefKey.receptionNumber.key, 0L),
        getPreferences().getLong(PrefKey.dailyLimitAmount.key, 0L),
        getPreferences().getLong(PrefKey.monthlyLimitAmount.key, 0L),
        getPreferences().getInt(PrefKey.originalDailyLimit.key, 0),
        getPreferences().getInt(PrefKey.originalMonthlyLimit.key, 0))
}

/**
 * All five values go into one edit and one apply, so they are written together.
 */
fun ContextWrapper.setFidoAuthenticationParameters(parameters: FidoAuthenticationParameters) {
    val editor = getEditor()
    editor.putLong(PrefKey.receptionNumber.key, parameters.receptionNumber)
    editor.putLong(PrefKey.dailyLimitAmount.key, parameters.dailyLimitAmount)
    editor.putLong(PrefKey.monthlyLimitAmount.key, parameters.monthlyLimitAmount)
    editor.putInt(PrefKey.originalDailyLimit.key, parameters.originalDailyLimit)
    editor.putInt(PrefKey.originalMonthlyLimit.key, parameters.originalMonthlyLimit)
    // apply updates memory before returning, so a getFidoAuthenticationParameters call right after
    // this already sees the new values even before they reach disk.
    editor.apply()
}

/**
 * Reads any key as a string: null when absent, ClassCastException when the key holds another
 * type, such as the booleans above.
 */
fun ContextWrapper.getStringByKey(key: String): String? {
    // Example: passing PrefKey.deviceToken.key reads the same value as getDeviceToken.
    return getPreferences().getString(key, null)
}

/*
 * The same accessors called with the context as first argument, e.g. getUsePointStatus(rootContext).
 */
@JvmName("getAuthForPublishCpmCodeOf") fun getAuthForPublishCpmCode(contextWrapper: ContextWrapper): Boolean = contextWrapper.getAuthForPublishCpmCode()
/**
 * Every form in this list has a JvmName ending in Of, because the extension of the same name
 * compiles to a static method with the same parameters and the two would otherwise clash.
 */
@JvmName("setAuthForPublishCpmCodeOf") fun setAuthForPublishCpmCode(contextWrapper: ContextWrapper, value: Boolean) = contextWrapper.setAuthForPublishCpmCode(value)
@JvmName("getBiometricsEnableOf") fun getBiometricsEnable(contextWrapper: ContextWrapper): Boolean = contextWrapper.getBiometricsEnable()
@JvmName("setBiometricsEnableOf") fun setBiometricsEnable(contextWrapper: ContextWrapper, value: Boolean) = contextWrapper.setBiometricsEnable(value)
@JvmName("getDidShowBiometricAlertOf") fun getDidShowBiometricAlert(contextWrapper: ContextWrapper): Boolean = contextWrapper.getDidShowBiometricAlert()
@JvmName("setDidShowBiometricAlertOf") fun setDidShowBiometricAlert(contextWrapper: ContextWrapper, value: Boolean) = contextWrapper.setDidShowBiometricAlert(value)
@JvmName("getDidShowReauthAlertOf") fun getDidShowReauthAlert(contextWrapper: ContextWrapper): Boolean = contextWrapper.getDidShowReauthAlert()
@JvmName("setDidShowReauthAlertOf") fun setDidShowReauthAlert(contextWrapper: ContextWrapper, value: Boolean) = contextWrapper.setDidShowReauthAlert(value)
/**
 * Only a setter form exists for the crash log; getCrashLog has no context-first twin in this list.
 */
@JvmName("setCrashLogOf") fun setCrashLog(contextWrapper: ContextWrapper, log: String) = contextWrapper.setCrashLog(log)
@JvmName("getIsMadotabUserOf") fun getIsMadotabUser(contextWrapper: ContextWrapper): Boolean = contextWrapper.getIsMadotabUser()
@JvmName("setIsMadotabUserOf") fun setIsMadotabUser(contextWrapper: ContextWrapper, value: Boolean) = contextWrapper.setIsMadotabUser(value)
@JvmName("getMyNumberPointStatusOf") fun getMyNumberPointStatus(contextWrapper: ContextWrapper): String? = contextWrapper.getMyNumberPointStatus()
@JvmName("setMyNumberPointStatusOf") fun setMyNumberPointStatus(contextWrapper: ContextWrapper, value: String?) = contextWrapper.setMyNumberPointStatus(value)
@JvmName("getUsePointStatusOf") fun getUsePointStatus(contextWrapper: ContextWrapper): Boolean = contextWrapper.getUsePointStatus()
@JvmName("setUsePointStatusOf") fun setUsePointStatus(contextWrapper: ContextWrapper, value: Boolean) = contextWrapper.setUsePointStatus(value)
/**
 * Each call builds a new FidoAuthenticationParameters from the stored values.
 */
@JvmName("getFidoAuthenticationParametersOf") fun getFidoAuthenticationParameters(contextWrapper: ContextWrapper): FidoAuthenticationParameters = contextWrapper.getFidoAuthenticationParameters()
@JvmName("setFidoAuthenticationParametersOf") fun setFidoAuthenticationParameters(contextWrapper: ContextWrapper, parameters: FidoAuthenticationParameters) = contextWrapper.setFidoAuthenticationParameters(parameters)
