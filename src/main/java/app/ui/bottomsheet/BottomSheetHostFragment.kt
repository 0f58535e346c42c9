/*
 * Lets a sheet close itself. It slides out, and then PopBottomSheetAction removes the latest
 * BottomSheetFragment wrapper. check() does the same and returns false.
 */
package app.ui.bottomsheet

import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe

open class BottomSheetHostFragment : Fragment(), ConditionCheck {
    fun close() {
        rootContext.removeContainerOnMe(
            this,
            0,
            R.anim.slide_out_bottom,
            PopBottomSheetAction
        )
    }

    override fun check(): Boolean = false.also { close() }
}
