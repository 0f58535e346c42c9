package app.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Subclasses overriding onViewCreated must call super, or touches fall through to the layer
 * underneath.
 */
open class TouchBlockingFragment: Fragment() {
    // This will disable the underlying layer from accepting user interactions
    private fun consumeTouch(view: View, event: MotionEvent): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener(this::consumeTouch)
    }
}
