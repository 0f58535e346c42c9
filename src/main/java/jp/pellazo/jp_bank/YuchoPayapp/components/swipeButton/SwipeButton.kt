/*
 * A slide-to-confirm control: an image in the inflated layout widens to follow the finger, and
 * dragging it past the far end counts as a swipe. On the first move, the touch listener records
 * the image's resting width and its side margins. It keeps swiped set while the finger is beyond
 * the end, and on release it invokes onSwipeListener and animates the width back. The next press
 * cancels a running animation, and disabling the view swaps the background and makes touches do
 * nothing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.swipeButton

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.pellazo.jp_bank.YuchoPayapp.R

class SwipeButton constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private var buttonWidth: Int = 0
    private var horizontalMargins: Int = 0
    private var swiped = false
    private var swipeAnimator: ValueAnimator? = null

    var onSwipeListener: () -> Unit = {}

    companion object {
        private fun handleTouch(swipeButton: SwipeButton, v: View, event: MotionEvent): Boolean {
            // Returning true here and at the end consumes every event, so the image keeps getting
            // the moves and the up that follow a down, and a disabled button swallows touches.
            if (!swipeButton.isEnabled) {
                return true
            }

            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    swipeButton.swipeAnimator?.cancel()
                }
                MotionEvent.ACTION_UP -> {
                    // swiped is cleared before the callback so that one swipe fires it once.
                    if (swipeButton.swiped) {
                        swipeButton.swiped = false
                        swipeButton.onSwipeListener.invoke()
                    }

                    // Animate the button back to its original width
                    val imageView = swipeButton.findViewById<ImageView>(R.id.imageViewButton)
                    if (imageView != null) {
                        swipeButton.swipeAnimator =
                            ValueAnimator.ofInt(imageView.width, swipeButton.buttonWidth)
                        swipeButton.swipeAnimator!!.addUpdateListener { animation ->
                            updateButtonWidth(
                                imageView,
                                animation
                            )
                        }
                        swipeButton.swipeAnimator!!.start()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val imageView = swipeButton.findViewById<ImageView>(R.id.imageViewButton)
                    if (imageView != null) {

                        // Zero means not yet captured; the first move stores the resting width,
                        // which then serves as the minimum width and as the target of the return
                        // animation.
                        if (swipeButton.buttonWidth == 0) {
                            swipeButton.buttonWidth = imageView.width
                        }
                        if (swipeButton.horizontalMargins == 0) {
                            val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                            swipeButton.horizontalMargins = params.marginStart + params.marginEnd
                        }

                        // Reaching the far end counts as a completed swipe
                        if (swipeButton.width - swipeButton.horizontalMargins < event.x) {
                            imageView.layoutParams.width =
                                swipeButton.width - swipeButton.horizontalMargins
                            swipeButton.swiped = true
                        } else {

                            if (event.x < swipeButton.buttonWidth) {
                                imageView.layoutParams.width = swipeButton.buttonWidth
                            } else {
                                imageView.layoutParams.width = event.x.toInt()
                            }

                            swipeButton.swiped = false
                        }

                        imageView.requestLayout()
                    }
                }
            }

            return true
        }

        private fun updateButtonWidth(imageView: ImageView, animation: ValueAnimator) {
            val layoutParams = imageView.layoutParams
            // animatedValue is an Int because the animator comes from ofInt.
            layoutParams.width = (animation.animatedValue as Int)
            imageView.requestLayout()
        }
    }

    /**
     * Declared above the init block because Kotlin runs initializers in source order, so this
     * listener exists when initViews registers it.
     */
    private val touchListener = OnTouchListener { view, event -> handleTouch(this, view, event) }

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.components_swipe_button, this)

        if (attrs != null) {
            val attributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SwipeButton,
                0, 0
            )

            // Index 0 is the first attribute of the SwipeButton styleable; the text is set only
            // when the view comes with attributes.
            findViewById<TextView>(R.id.textViewBase)?.text = attributes.getString(0)
            attributes.recycle()
        }

        findViewById<ImageView>(R.id.imageViewButton)?.setOnTouchListener(touchListener)
    }

    fun resetButton() {
        findViewById<ImageView>(R.id.imageViewButton)?.layoutParams?.width = buttonWidth
        swiped = false
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setBackgroundResource(
            if (enabled) R.drawable.slidingbutton_base else R.drawable.slidingbutton_disable
        )
    }
}
