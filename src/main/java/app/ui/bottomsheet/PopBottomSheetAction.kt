/*
 * Used as the completion callback when a sheet closes. It removes the BottomSheetFragment nearest
 * the end of the fragment manager's list.
 */
package app.ui.bottomsheet

import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe

object PopBottomSheetAction : () -> Unit {
    // Throws NoSuchElementException when no BottomSheetFragment is attached
    private fun popBottomSheet() {
        rootContext.supportFragmentManager.fragments.last { it is BottomSheetFragment }?.let { fragment ->
            rootContext.removeContainerOnMe(fragment)
        }
    }

    override fun invoke() = popBottomSheet()
}
