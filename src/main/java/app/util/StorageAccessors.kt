/*
 * Typed accessors for values held through KeystoreCrypto, each a single getStoredValue or
 * storeValue call with a StorageKey. Every value is kept as a nullable string, so the lock counter
 * is converted to and from decimal text. The device token getter also moves a token left in
 * SharedPreferences into the keystore on first read. The top-level forms at the end take the
 * KeystoreCrypto as the first argument and delegate.
 */
@file:JvmName("StorageAccessorsKt")

package app.util

import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto

/*
 * KeystoreCryptoとのやり取りを簡素化
 */

fun KeystoreCrypto.getCltToken(): String? = getStoredValue(StorageKey.cltToken)

fun KeystoreCrypto.setCltToken(value: String?) = storeValue(StorageKey.cltToken, value)

fun KeystoreCrypto.getUsrToken(): String? = getStoredValue(StorageKey.usrToken)

fun KeystoreCrypto.setUsrToken(value: String?) = storeValue(StorageKey.usrToken, value)

fun KeystoreCrypto.getLoginId(): String? = getStoredValue(StorageKey.loginId)

fun KeystoreCrypto.setLoginId(value: String?) = storeValue(StorageKey.loginId, value)

fun KeystoreCrypto.getPin(): String? = getStoredValue(StorageKey.pin)

fun KeystoreCrypto.setPin(value: String?) = storeValue(StorageKey.pin, value)

/**
 * When the keystore holds no token, a token found in preferences is written to the keystore,
 * cleared from preferences and returned.
 */
fun KeystoreCrypto.getDeviceToken(): String? {
    // Example: the keystore is empty and preferences hold a token. The token is stored here, the
    // preference key is removed, and the token is returned without a second keystore read.
    if (getStoredValue(StorageKey.deviceToken) == null) {
        val token = rootContext.getDeviceToken()
        if (token != null) {
            // The keystore write comes before the preference is cleared, so if storing throws, the
            // preference copy is still there.
            setDeviceToken(token)
            rootContext.setDeviceToken(null)
            return token
        }
    }
    // Reached when the keystore has a value or preferences hold none, so the result can still
    // be null.
    return getStoredValue(StorageKey.deviceToken)
}

/**
 * Writes only the keystore; the preference copy that getDeviceToken checks is not touched here.
 */
fun KeystoreCrypto.setDeviceToken(value: String?) = storeValue(StorageKey.deviceToken, value)

fun KeystoreCrypto.hasCltToken(): Boolean {
    val cltToken = getCltToken()
    // A null token and an empty one both count as having no token.
    return !cltToken.isNullOrEmpty()
}

/**
 * Example: a stored "3" gives 3, and nothing stored gives Constants.lockAttemptMaxNumber.
 */
fun KeystoreCrypto.getLockRemainNumber(): Int {
    // A stored value that is not a decimal integer makes toInt throw NumberFormatException.
    val lockRemainNumber = getStoredValue(StorageKey.lockRemainNumber)?.toInt()
    // 5 is returned only when no value has been stored.
    return lockRemainNumber ?: Constants.lockAttemptMaxNumber
}

/**
 * Stored as decimal text such as "3", the form that getLockRemainNumber parses back with toInt.
 */
fun KeystoreCrypto.setLockRemainNumber(number: Int) = storeValue(StorageKey.lockRemainNumber, number.toString())

/*
 * The same accessors called with the KeystoreCrypto as first argument, e.g. getPin(keystoreCrypto).
 */
@JvmName("getCltTokenOf") fun getCltToken(storageAccessor: KeystoreCrypto): String? = storageAccessor.getCltToken()
/**
 * Each form carries a JvmName ending in Of, because the extension of the same name compiles to a
 * static method with the same parameters.
 */
@JvmName("setCltTokenOf") fun setCltToken(storageAccessor: KeystoreCrypto, value: String?) = storageAccessor.setCltToken(value)
@JvmName("getUsrTokenOf") fun getUsrToken(storageAccessor: KeystoreCrypto): String? = storageAccessor.getUsrToken()
@JvmName("setUsrTokenOf") fun setUsrToken(storageAccessor: KeystoreCrypto, value: String?) = storageAccessor.setUsrToken(value)
@JvmName("getLoginIdOf") fun getLoginId(storageAccessor: KeystoreCrypto): String? = storageAccessor.getLoginId()
@JvmName("setLoginIdOf") fun setLoginId(storageAccessor: KeystoreCrypto, value: String?) = storageAccessor.setLoginId(value)
@JvmName("getPinOf") fun getPin(storageAccessor: KeystoreCrypto): String? = storageAccessor.getPin()
@JvmName("setPinOf") fun setPin(storageAccessor: KeystoreCrypto, value: String?) = storageAccessor.setPin(value)
@JvmName("getLockRemainNumberOf") fun getLockRemainNumber(storageAccessor: KeystoreCrypto): Int = storageAccessor.getLockRemainNumber()
@JvmName("setLockRemainNumberOf") fun setLockRemainNumber(storageAccessor: KeystoreCrypto, number: Int) = storageAccessor.setLockRemainNumber(number)
