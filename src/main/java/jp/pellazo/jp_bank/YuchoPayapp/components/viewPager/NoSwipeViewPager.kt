/*
 * A ViewPager whose touch handling can be switched off. While swipeLocked is true, both
 * interception and touch events return false, so drags never change page. setSwipeLock toggles
 * this, and when unlocked the pager behaves like a plain ViewPager.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.viewPager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var swipeLocked: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeLocked) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeLocked) {
            false
        } else {
            super.onTouchEvent(ev)
        }
    }

    fun setSwipeLock(swipeLock: Boolean) {
        swipeLocked = swipeLock
    }
}
