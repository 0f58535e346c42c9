/*
 * Hosts a BottomSheetHostFragment as a bottom sheet. Once this fragment's view exists, it slides
 * the sheet in. A tap on the surrounding area or a check() call slides the sheet out, and the
 * completion callback then removes this fragment too.
 */
package app.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import app.util.click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe

class BottomSheetFragment : Fragment(), ConditionCheck {
    /**
     * Must be assigned before the view is created, because onViewCreated reads it.
     */
    lateinit var presentFragment: BottomSheetHostFragment
    private val disposables = CompositeDisposable()

    private fun dismissWithAnimation() {
        rootContext.removeContainerOnMe(
            presentFragment,
            0,
            R.anim.slide_out_bottom,
            { rootContext.removeContainerOnMe(this) }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_bottom_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootContext.setContainerOnMe(presentFragment, R.anim.slide_in_bottom, 0)

        // Each tap outside the sheet starts the slide-out-then-remove sequence.
        view.findViewById<View>(R.id.other_area).click()
            .subscribe {
                dismissWithAnimation()
            }.addTo(disposables)
    }


    /**
     * Always returns false and starts the dismissal as a side effect.
     */
    override fun check(): Boolean = false.also { dismissWithAnimation() }
}
