package jp.pellazo.jp_bank.YuchoPayapp.components.viewPager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var pagingEnabled = true

    init {
        // Reflection on the private field "mScroller"; if ViewPager has no such field, getDeclaredField
        // throws and the pager cannot be constructed.
        val field = ViewPager::class.java.getDeclaredField("mScroller") // the pager's scroller

        field.isAccessible = true
        val scroller = FixedDurationScroller(context)

        field.set(this, scroller)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While disabled, touches are neither intercepted nor consumed, so swipes never change the
        // page; setCurrentItem still works.
        return if (pagingEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    fun setPagingActionEnable(isEnable: Boolean) {
        pagingEnabled = isEnable
    }

    companion object {
        /**
         * An extended subclass of Scroller class.
         */
        private class FixedDurationScroller(context: Context) : Scroller(context, FastOutSlowInInterpolator()) {

            /**
             * Every scroll, including programmatic page changes, takes 500 regardless of the
             * requested duration.
             */
            override fun startScroll(
                startX: Int,
                startY: Int,
                dx: Int,
                dy: Int,
                duration: Int
            ) { // Ignore received duration and use a fixed one.
                super.startScroll(startX, startY, dx, dy, 500)
            }
        }
    }
}
