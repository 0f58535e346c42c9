/*
 * Keeps one stateless Companion instance in a static field. The public constructor ignores its
 * marker argument, which the field passes as null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CompanionHolder {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
