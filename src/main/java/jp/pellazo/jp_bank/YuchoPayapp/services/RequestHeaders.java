/*
 * Builds the header map sent with an API request. It adds a fixed form-encoded content type, the
 * device OS name, release and SDK level, a domain parameter and the app package and version. When
 * a stored token exists, it also adds an Authorization bearer header. The Authorization argument
 * chooses which stored token is read, and a null or empty token leaves that header out.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import android.os.Build;

import app.util.StorageAccessorsKt;

import java.util.HashMap;
import java.util.Map;

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay;
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto;

import kotlin.jvm.internal.Intrinsics;

public final class RequestHeaders {
    public static final Map<String, String> buildHeaders(BankPay.Authorization authorization) {
        Intrinsics.checkNotNullParameter(authorization, "authorization");
        HashMap<String, String> headers = new HashMap<>();

        String deviceOsVersion = Build.VERSION.RELEASE;
        // SDK_INT is an int, so it is turned into text because header values are strings.
        String deviceOsSdkInt = String.valueOf(Build.VERSION.SDK_INT);

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("X-Pallet-OS", "Android");
        headers.put("X-Pallet-OS-Ver", deviceOsVersion);
        headers.put("X-Pallet-OS-Level", deviceOsSdkInt);
        headers.put("X-Pallet-Domain", BankPay.Param.xPalletDomain.getRawValue());
        headers.put("X-Pallet-App-Pkg", "jp.pellazo.jp_bank.YuchoPayapp");
        headers.put("X-Pallet-App-Ver", "1.5.0");

        String token;
        // Any Authorization value other than usrToken and cltToken matches no case and gets no
        // Authorization header.
        switch (authorization) {
            case usrToken:
                // A new KeystoreCrypto is created for each lookup and handed to the storage
                // accessor that returns the token.
                token = StorageAccessorsKt.getUsrToken(new KeystoreCrypto());
                if (token == null || token.length() <= 0) {
                    // Returning early gives the caller every fixed header but no Authorization
                    // entry.
                    return headers;
                }
                headers.put("Authorization", Intrinsics.stringPlus("Bearer ", token));
                break;
            case cltToken:
                token = StorageAccessorsKt.getCltToken(new KeystoreCrypto());
                if (token == null || token.length() <= 0) {
                    return headers;
                }
                headers.put("Authorization", Intrinsics.stringPlus("Bearer ", token));
                break;
        }

        return headers;
    }

}
