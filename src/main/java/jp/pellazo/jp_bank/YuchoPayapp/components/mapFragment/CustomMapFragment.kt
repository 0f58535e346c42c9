/*
 * Wraps the map view in a transparent full-size overlay so the app learns when the map is pressed
 * or released. onCreateView adds a TouchInterceptLayout on top of the view that SupportMapFragment
 * creates. The overlay calls the registered MapTouchListener on each down and up event and then
 * dispatches the event as usual. setListener must run before the first touch, because the overlay
 * reads the listener with !!.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.mapFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.context.getRootActivity
import com.google.android.gms.maps.SupportMapFragment

class CustomMapFragment: SupportMapFragment() {
    private var listener: MapTouchListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val layout = super.onCreateView(inflater, parent, savedInstanceState)

        val frameLayout = TouchInterceptLayout(getRootActivity())
        frameLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))

        (layout as ViewGroup).addView(frameLayout, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        return layout
    }

    fun setListener(listener: MapTouchListener) {
        this.listener = listener
    }

    interface MapTouchListener {
        fun onMapTouch()
    }

    inner class TouchInterceptLayout : FrameLayout {

        constructor(context: Context) : super(context)

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            when (ev.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                    listener!!.onMapTouch()
                }
            }
            // Forwarding to super keeps the standard dispatch result, so the listener only
            // observes the gesture.
            return super.dispatchTouchEvent(ev)
        }
    }
}
