/*
 * Turns a ValidationTextFieldView's inner text field into Rx streams of its text: one on every
 * edit after the initial value, one each time focus leaves. Each pairs its trigger with the latest
 * after-text-change event through withLatestFrom, so a trigger before any such event is dropped.
 * The property forms build a new stream on each read.
 */
@file:JvmName("TextObservablesKt")

package app.util

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView

/**
 * EditTextの変化を監視してStringを通知するストリームを返す
 */
@JvmName("getTextChanges")
fun ValidationTextFieldView.textChanges(): Observable<String> {
    // skipInitialValue drops the current text emitted at subscribe, so only edits get through.
    val rxTextChanged = RxTextView.textChanges(textField).skipInitialValue()
    val textChangeEvents = RxTextView.afterTextChangeEvents(textField)
    // The map reads the field's text directly, so the paired event only gates emission.
    return rxTextChanged.withLatestFrom(textChangeEvents)
            .map { textField.text.toString() }
}

// フォーカスが外れた時点のテキストを通知する
fun ValidationTextFieldView.textOnFocusLost(): Observable<String> {
    // Because of the negation in this predicate, only false focus values pass. The text is
    // therefore sent when focus leaves the field, not when it arrives.
    val focusLost = RxView.focusChanges(textField)
            .skipInitialValue()
            .filter { focused -> !focused }
    val textChangeEvents = RxTextView.afterTextChangeEvents(textField)
    // The text is read from the pair's change event and converted to a plain String.
    return focusLost.withLatestFrom(textChangeEvents)
            .map { it.second.editable().toString() }
}

/**
 * The property form some screens read: the same stream as textChanges().
 */
val ValidationTextFieldView.rxTextChanged: Observable<String> get() = textChanges()

/**
 * The property form some screens read: the same stream as textOnFocusLost().
 */
val ValidationTextFieldView.rxTextView: Observable<String> get() = textOnFocusLost()
