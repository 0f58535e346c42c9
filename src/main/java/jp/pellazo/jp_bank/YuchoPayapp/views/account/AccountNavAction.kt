/*
 * Wraps a navigation action id and its named string arguments as NavDirections, and reads such
 * arguments back from a Bundle, throwing when a key is absent.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * One action of the sign-up graph (res/xml/account_navigation.xml): its id, and the string
 * arguments it carries, written under the keys the next screen's Args class reads.
 */
class AccountNavAction(private val actionId: Int, private vararg val values: Pair<String, String?>) : NavDirections {

    override fun getActionId(): Int = actionId

    /**
     * A new Bundle is built on every call. A null value is still stored under its key, and when a
     * key is repeated the later pair wins.
     */
    override fun getArguments(): Bundle = Bundle().apply {
        values.forEach { (key, value) -> putString(key, value) }
    }

    override fun toString(): String = "AccountNavAction(actionId=$actionId)${values.toList()}"
}

/**
 * Reads one string argument the way generated Args classes do: a missing key throws.
 */
internal fun Bundle.requireArgument(key: String): String? {
    this.classLoader = AccountNavAction::class.java.classLoader
    // Only an absent key throws; a key that was written with null returns null.
    if (!containsKey(key)) {
        throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
    }
    return getString(key)
}
