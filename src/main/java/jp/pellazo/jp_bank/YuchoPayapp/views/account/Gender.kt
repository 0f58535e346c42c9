/*
 * Lists the gender choices, each with the code sent to the server and a localized label;
 * notSelected sends an empty code.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import app.context.localizable
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * 性別: code is the value the server takes (gender), displayName the text the form shows. The
 * labels are the ones app.util.genderCodeToLabelResId / genderLabelToCode use.
 */
enum class Gender(val code: String, private val resId: Int) {
    male("male", R.string.msg085),
    female("female", R.string.msg084),
    notSelected("", R.string.msg139);

    /**
     * The label is looked up again on every read; it is not cached.
     */
    val displayName: String
        get() = localizable(resId)
}
