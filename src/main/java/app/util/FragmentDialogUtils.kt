/*
 * Adds a DialogFragment to a FragmentManager in its own transaction. Before that, it uses
 * reflection to set two of the dialog's private flags: the dismissed flag to false and the shown
 * flag to true.
 */
@file:JvmName("FragmentDialogUtilsKt")

package app.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 内部フラグを設定してからDialogFragmentをトランザクションで追加する
 * @param dialogFragment DialogFragment
 * @param fragmentManager FragmentManager
 * @param tag String
 */
fun showDialog(dialogFragment: DialogFragment, fragmentManager: FragmentManager, tag: String?) {
    // The fields are looked up by name string, so if either name does not exist
    // getDeclaredField throws NoSuchFieldException, which propagates unchanged.
    val statesavedField = DialogFragment::class.java.getDeclaredField("mDismissed")
    statesavedField.isAccessible = true
    statesavedField.set(dialogFragment, false)

    val showField = DialogFragment::class.java.getDeclaredField("mShownByMe")
    showField.isAccessible = true
    showField.set(dialogFragment, true)

    val ft = fragmentManager.beginTransaction()
    ft.add(dialogFragment, tag)
    // Unlike commit, commitAllowingStateLoss does not throw when the activity's state is already
    // saved, but a dialog added then may be missing after a restore.
    ft.commitAllowingStateLoss()
}
