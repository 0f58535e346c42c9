@file:JvmName("RootContextKt")

package app.context

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity

/**
 * Resolves a color resource id through the root activity, so RootActivity.getActivity() must
 * already hold a live instance.
 */
val Int.color: Int get() = ContextCompat.getColor(rootContext, this)

val Int.colorStateList: ColorStateList? get() = ContextCompat.getColorStateList(rootContext, this)

/**
 * Every helper in this file reads resources or fragments through this single activity.
 */
val rootContext: RootActivity
    get() = RootActivity.getActivity()

val supportFragmentManager: FragmentManager
    get() = rootContext.supportFragmentManager

fun hideKeyboard(activity: Activity) {
    val inputManager: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // No focused view means there is no window token, so nothing is hidden.
    val focusView = activity.currentFocus ?: return

    inputManager.hideSoftInputFromWindow(focusView.windowToken, 0)
}

fun localizable(resId: Int): String = rootContext.getString(resId)

fun toFormattedString(resId: Int, vararg formatArgs: Any): String {
    return rootContext.getString(resId, *formatArgs)
}

/**
 * The names most screens call: the same activity as rootContext, and a color resource resolved
 * like Int.color.
 */
fun getRootActivity(): RootActivity = rootContext

@JvmName("colorOf")
fun getColor(resId: Int): Int = resId.color

@JvmName("colorStateListOf")
fun getColorStateList(resId: Int): ColorStateList? = resId.colorStateList

@JvmName("hideKeyboardOf")
fun Activity.hideKeyboard() = hideKeyboard(this)
