/*
 * Implements b_2's two-argument a by casting both inputs to ValidationResult and returning true,
 * as R, only when ConstantsKt.isValid holds for each; other input types throw ClassCastException.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import e.a.s.b_2;

import jp.pellazo.jp_bank.YuchoPayapp.constants.ConstantsKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;

public final class ValidityCombiner<T1, T2, R> implements b_2<T1, T2, R> {
    @Override
    public final R a(T1 first, T2 second) {
        ValidationResult secondResult = (ValidationResult) second;
        return (R) Boolean.valueOf(ConstantsKt.isValid((ValidationResult) first) && ConstantsKt.isValid(secondResult));
    }
}
