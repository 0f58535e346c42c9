/*
 * Builds String streams from the inner text field of a ValidationTextInputTextFieldView.
 * textChanges and focusLostText each combine two sources through e.a.y.c_2.a, and both map each
 * combined item to text through d().e().toString().
 */
package app.util;

import androidx.annotation.NonNull;

import d.c.a.d.c_2;

import e.a.e_2;

import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView;

/**
 * バリデーションとRxJavaの処理拡張
 */
public final class ValidationRxKt {
    @NonNull
    public static e_2<String> textChanges(@NonNull ValidationTextInputTextFieldView view) {
        // Both sources come from view.getTextField() at call time, so the stream follows the field
        // that exists when this method runs.
        e_2<String> rxTextChanged = e.a.y.c_2.a(
            c_2.a(view.getTextField()).Y(), // TextFieldで生成される初期値を除外
            c_2.b(view.getTextField())
        ).E(it -> it.d().e().toString());
        return rxTextChanged;
    }

    @NonNull
    public static e_2<String> focusLostText(@NonNull ValidationTextInputTextFieldView view) {
        // Differs from textChanges only in its first source: it is built with d.c.a.c.a.b and
        // given a predicate that negates each boolean item.
        e_2<String> focuced = e.a.y.c_2.a(
            d.c.a.c.a.b(view.getTextField()).Y().x(it -> !it),
            c_2.b(view.getTextField())
        ).E(it -> it.d().e().toString());
        return focuced;
    }
}
