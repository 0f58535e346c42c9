/*
 * Reads error strings of the form code-number, taking the trimmed text before the first '-' as the
 * core banking code. isTargetErrorCode compares that code with one fixed value. lookupErrorMessage
 * turns the code into display text, drawing on remote config or on the CoreBankingError enum. The
 * single shared instance holds no state.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ErrorMessageParser {

    public static final ErrorMessageParser shared = new ErrorMessageParser();

    private ErrorMessageParser() {
    }

    /**
     * Determine target error.
     * @param errorMessage [CoreBankingError.errorCode]-[ErrorNumber]
     * @return true if the code before the first '-' is the target code
     */
    public final boolean isTargetErrorCode(String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        String firstPart = null;
        // A split with limit 0 keeps every piece. For " O152 -7", the first piece " O152 " trims
        // to "O152", so the method returns true. A string with no '-' is compared whole after
        // trimming.
        String firstSegment = CollectionsKt.firstOrNull(StringsKt.split(errorMessage, new String[]{"-"}, false, 0));
        if (firstSegment != null) {
            firstPart = StringsKt.trim(firstSegment).toString();
        }
        return Intrinsics.areEqual(firstPart, "O152");
    }

    /**
     * Look up error message from core banking error code.
     * @param errorMessage target error string
     * @return if code matches return error message, otherwise null
     */
    public final String lookupErrorMessage(String errorMessage) {
        BankPay.CoreBankingError targetError;
        if (errorMessage == null) {
            return null;
        }

        String errorCode = null;
        String firstPart = CollectionsKt.firstOrNull(StringsKt.split(errorMessage, new String[]{"-"}, false, 0));
        if (firstPart != null) {
            errorCode = StringsKt.trim(firstPart).toString();
        }

        if (errorCode == null) {
            return null;
        }

        // If the config object is missing, or getString throws because the key is absent, the
        // remote message stays null.
        JSONObject jsonObjAll = RemoteConfigManager.INSTANCE.getJsonObject(RemoteConfigManager.RemoteConfigString.CoreBankingErrorMessages);
        String errorMessageFromRemote = null;
        if (jsonObjAll != null) {
            try {
                errorMessageFromRemote = jsonObjAll.getString(errorCode);
            }catch (Exception ex) {
                errorMessageFromRemote = null;
            }
        }

        // This is a linear scan over all enum constants. The first constant whose code equals the
        // trimmed code is chosen, and if none matches the local message is null.
        BankPay.CoreBankingError[] values = BankPay.CoreBankingError.values();
        int length = values.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                targetError = null;
                break;
            }
            BankPay.CoreBankingError codeData = values[i];
            i++;
            if (Intrinsics.areEqual(codeData.getCode(), errorCode)) {
                targetError = codeData;
                break;
            }
        }
        String errorMessageFromLocal = targetError != null ? targetError.getMessage() : null;

        // Remote text wins only when the flag is on and the text is non-blank, so with the flag
        // off the enum message is returned even if remote config has one. The result can be null
        // for a code that neither source knows.
        boolean hasRemoteMessage = RemoteConfigManager.INSTANCE.getBoolean(RemoteConfigManager.RemoteConfigBoolean.IsCoreBankingErrorMessageEnabled)
                && !(errorMessageFromRemote == null || StringsKt.isBlank(errorMessageFromRemote));

        return hasRemoteMessage ? errorMessageFromRemote : errorMessageFromLocal;
    }
}
