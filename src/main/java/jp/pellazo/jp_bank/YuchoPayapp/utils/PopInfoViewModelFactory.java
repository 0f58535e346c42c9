/*
 * Creates a new PopinfoViewModel each time it is invoked. The shared instance can be passed
 * wherever a zero-argument Kotlin Function0 is expected, and super(0) declares that arity.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PopInfoViewModelFactory extends Lambda<PopinfoViewModel> implements Function0<PopinfoViewModel> {
    public static final PopInfoViewModelFactory instance = new PopInfoViewModelFactory();

    PopInfoViewModelFactory() {
        super(0);
    }

    @Override
    public PopinfoViewModel invoke() {
        return new PopinfoViewModel();
    }
}
