/*
 * Fixed keys used by the StorageAccessorsKt helpers to read and write KeystoreCrypto values. Each
 * constant holds the string that getKey returns.
 */
package app.util;

import androidx.annotation.NonNull;

/**
 * KeystoreCryptoで値の取得・保存に使用するキー
 */
public enum StorageKey {

    cltToken("clt.token"),
    usrToken("usr.token"),
    loginId("login.id"),
    pin("pin"),
    deviceToken("deviceToken"),
    lockRemainNumber("lock.remain.number");

    @NonNull
    private final String key;

    @NonNull
    public String getKey() {
        return key;
    }

    StorageKey(@NonNull String key) {
        this.key = key;
    }
}
