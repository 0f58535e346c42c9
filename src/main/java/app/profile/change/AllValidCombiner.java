/*
 * Combines six values into one Boolean, true only when all six are true, returned unchecked as the
 * result type.
 */
package app.profile.change;

import io.reactivex.functions.Function6;

public final class AllValidCombiner<T1, T2, T3, T4, T5, T6, R> implements Function6<T1, T2, T3, T4, T5, T6, R> {
    @Override
    public final R apply(T1 lastNameResult, T2 firstNameResult, T3 lastNameKanaResult, T4 firstNameKanaResult,
                         T5 phoneResult, T6 birthdayResult) {
        // Each argument is cast and unboxed in order, and && stops at the first false, so later
        // arguments are not read.
        return (R) Boolean.valueOf((Boolean) lastNameResult
                && (Boolean) firstNameResult
                && (Boolean) lastNameKanaResult
                && (Boolean) firstNameKanaResult
                && (Boolean) phoneResult
                && (Boolean) birthdayResult);
    }

}
