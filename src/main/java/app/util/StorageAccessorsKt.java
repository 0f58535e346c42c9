/*
 * Typed accessors that read and write strings in a KeystoreCrypto store under fixed StorageKey
 * constants, so callers never handle key names. Most get and set pairs pass values straight
 * through. getDeviceToken also moves a token found in preferences into the store when the store
 * has none. The lock counter is stored as decimal text and parsed back, with a default.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.RootContextKt;

import java.util.Objects;

import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto;

/**
 * KeystoreCryptoとのやり取りを簡素化
 */
public final class StorageAccessorsKt {
    @Nullable
    public static String getCltToken(@NonNull KeystoreCrypto storageAccessor) {
        return storageAccessor.getStoredValue(StorageKey.cltToken);
    }

    public static void setCltToken(@NonNull KeystoreCrypto storageAccessor, @Nullable String value) {
        storageAccessor.storeValue(StorageKey.cltToken, value);
    }

    @Nullable
    public static String getUsrToken(@NonNull KeystoreCrypto storageAccessor) {
        return storageAccessor.getStoredValue(StorageKey.usrToken);
    }

    public static void setUsrToken(@NonNull KeystoreCrypto storageAccessor, @Nullable String value) {
        storageAccessor.storeValue(StorageKey.usrToken, value);
    }

    @Nullable
    public static String getLoginId(@NonNull KeystoreCrypto storageAccessor) {
        return storageAccessor.getStoredValue(StorageKey.loginId);
    }

    public static void setLoginId(@NonNull KeystoreCrypto storageAccessor, @Nullable String value) {
        storageAccessor.storeValue(StorageKey.loginId, value);
    }

    @Nullable
    public static String getPin(@NonNull KeystoreCrypto storageAccessor) {
        return storageAccessor.getStoredValue(StorageKey.pin);
    }

    public static void setPin(@NonNull KeystoreCrypto storageAccessor, @Nullable String value) {
        storageAccessor.storeValue(StorageKey.pin, value);
    }

    /**
     * When the keystore holds no token, a token found in preferences is saved to the keystore,
     * cleared from preferences and returned.
     */
    @Nullable
    public static String getDeviceToken(@NonNull KeystoreCrypto storageAccessor) {
        // The preference fallback is consulted only while the store has no device token; once one
        // is stored, preferences are not read here again.
        if (Objects.isNull(storageAccessor.getStoredValue(StorageKey.deviceToken))) {
            String token = PreferenceExtensionsKt.getDeviceToken(RootContextKt.getRootActivity());
            if (Objects.nonNull(token)) {
                // The token is written to the store before preferences are cleared, so if storing
                // throws, the preference copy is still there.
                storageAccessor.storeValue(StorageKey.deviceToken, token);
                PreferenceExtensionsKt.setDeviceToken(RootContextKt.getRootActivity(), null);
                // Returns the preference value directly instead of reading it back from the store.
                return token;
            }
        }
        // Reached when the store already held a token, or when neither the store nor preferences
        // had one.
        return storageAccessor.getStoredValue(StorageKey.deviceToken);
    }

    public static void setDeviceToken(@NonNull KeystoreCrypto storageAccessor, @Nullable String value) {
        storageAccessor.storeValue(StorageKey.deviceToken, value);
    }

    public static boolean hasCltToken(@NonNull KeystoreCrypto keystoreCryptoAccess) {
        String cltToken = getCltToken(keystoreCryptoAccess);
        // An empty string counts as no token, the same as null.
        if (Objects.nonNull(cltToken) && !cltToken.isEmpty()) {
            return true;
        }
        return false;
    }

    public static int getLockRemainNumber(@NonNull KeystoreCrypto keystoreCryptoAccess) {
        String value = keystoreCryptoAccess.getStoredValue(StorageKey.lockRemainNumber);
        // Integer.parseInt throws NumberFormatException if the stored text is not a decimal
        // integer; nothing here catches it.
        Integer lockRemainNumber = (value != null) ? Integer.parseInt(value) : null;
        // Falls back to 5 when nothing is stored; a stored "3" returns 3.
        return lockRemainNumber != null ? lockRemainNumber : 5;
    }

    public static void setLockRemainNumber(@NonNull KeystoreCrypto keystoreCryptoAccess, int number) {
        // Stored as decimal text, for example 3 becomes "3", which getLockRemainNumber parses
        // back.
        keystoreCryptoAccess.storeValue(StorageKey.lockRemainNumber, String.valueOf(number));
    }
}
