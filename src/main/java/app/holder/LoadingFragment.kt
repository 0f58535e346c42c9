/*
 * Shows a loading animation that covers the screen and blocks touches while the fragment is
 * active. onResume makes the view visible and plays the Lottie animation, onStop hides it again,
 * and check always returns false.
 */
package app.holder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import com.airbnb.lottie.LottieAnimationView
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * ローディング表示中のタッチイベントを抑制する
 */
class LoadingFragment : Fragment(), ConditionCheck {

    override fun onResume() {
        super.onResume()
        view?.visibility = View.VISIBLE
        view?.findViewById<LottieAnimationView>(R.id.loading_view)?.playAnimation() ?: return
    }

    override fun onStop() {
        super.onStop()
        view?.visibility = View.GONE
    }

    override fun check() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.components_loading_fragment, container, false).apply {
            // Returning true consumes every touch, so views beneath the overlay receive none.
            setOnTouchListener { _, _ -> true }
        }
    }
}
