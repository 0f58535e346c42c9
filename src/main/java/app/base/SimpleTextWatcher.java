/*
 * Extends TextWatcher with empty beforeTextChanged and onTextChanged defaults, so an implementer
 * overrides only afterTextChanged or whichever callbacks it needs.
 */
package app.base;

import android.text.TextWatcher;

/**
 * TextChangeを監視するchildrenのTextWatcherインターフェース
 * ボイラーコードを実装側で書く必要がなくする
 */
public interface SimpleTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {}
}
