/*
 * Turns a ValidationTextFieldView's text field into String streams. Both methods pair a trigger
 * stream with the field's change events through e.a.y.c_2.a and map each pair to the string form
 * of its second element's text. getTextChanges uses c_2.a on the field as its trigger, while
 * textOnFocusLost derives its trigger from d.c.a.c.a.b.
 */
package app.util;

import d.c.a.a;
import d.c.a.d.c_2;
import d.c.a.d.f_2;

import e.a.e_2;

import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView;

public final class TextObservablesKt {

    /**
     * EditTextの変化を監視してStringを通知するストリームを返す
     */
    public static final e_2<String> getTextChanges(ValidationTextFieldView view) {
        e_2 rxTextChanged = c_2.a(view.getTextField()).Y();
        a textChangeEvents = c_2.b(view.getTextField());
        return e.a.y.c_2.a(rxTextChanged, textChangeEvents)
                .E(pair -> ((f_2) ((kotlin.q) pair).d()).e().toString());
    }

    // フォーカスが外れた時点のテキストを通知する
    public static final e_2<String> textOnFocusLost(ValidationTextFieldView view) {
        // The predicate passed to x keeps only false Boolean values, so this trigger fires when
        // the field is not focused.
        e_2 focusLost = d.c.a.c.a.b(view.getTextField())
                .Y()
                .x(focused -> !((Boolean) focused));
        a textChangeEvents = c_2.b(view.getTextField());
        return e.a.y.c_2.a(focusLost, textChangeEvents)
                .E(pair -> ((f_2) ((kotlin.q) pair).d()).e().toString());
    }
}
