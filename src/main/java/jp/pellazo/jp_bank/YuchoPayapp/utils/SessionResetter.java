/*
 * After a call, biometrics are disabled if no PIN is stored. If a PIN exists, nothing changes.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

import app.context.RootContextKt;
import app.util.PreferenceExtensionsKt;
import app.util.StorageAccessorsKt;

public final class SessionResetter {
    public static final SessionResetter shared = new SessionResetter();

    private SessionResetter() {
    }

    public final void clearPendingFlag() {
        if (StorageAccessorsKt.getPin(new KeystoreCrypto()) == null) {
            // The preference is written only when it is currently true, which avoids a needless
            // write.
            if (PreferenceExtensionsKt.getBiometricsEnable(RootContextKt.getRootContext())) {
                PreferenceExtensionsKt.setBiometricsEnable(RootContextKt.getRootContext(), false);
            }
        }
    }
}
