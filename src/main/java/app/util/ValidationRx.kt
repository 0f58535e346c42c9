/*
 * The same two text streams as for ValidationTextFieldView, built for
 * ValidationTextInputTextFieldView: text on each edit after the initial value, and text when focus
 * leaves. Both need an after-text-change event to exist before withLatestFrom lets anything
 * through.
 */
@file:JvmName("ValidationRxKt")

package app.util

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView

/**
 * バリデーションとRxJavaの処理拡張
 */

fun ValidationTextInputTextFieldView.textChanges(): Observable<String> {
    val rxTextChanged = RxTextView.textChanges(textField).skipInitialValue() // TextFieldで生成される初期値を除外
        .withLatestFrom(RxTextView.afterTextChangeEvents(textField))
        .map { textField.text.toString() }
    return rxTextChanged
}

/**
 * Differs from textChanges only in the first source, which comes from another helper and
 * passes through the predicate it -> !it; the mapping to text is the same.
 */
fun ValidationTextInputTextFieldView.focusLostText(): Observable<String> {
    // Example: after typing "ab" and tapping elsewhere, focus false passes the filter and pairs
    // with the latest change event, whose editable gives "ab".
    return RxView.focusChanges(textField).skipInitialValue().filter { !it }
        .withLatestFrom(RxTextView.afterTextChangeEvents(textField))
        .map { it.second.editable().toString() }
}

/**
 * The property form some screens read: the same stream as textChanges().
 */
val ValidationTextInputTextFieldView.rxTextChanged: Observable<String> get() = textChanges()

/**
 * The property form some screens read: the same stream as focusLostText().
 */
val ValidationTextInputTextFieldView.rxTextView: Observable<String> get() = focusLostText()
