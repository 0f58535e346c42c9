/*
 * Shows a text in which one substring acts as a tappable link. configure stores the text and
 * styling options in the fields, enables LinkMovementMethod, and then buildSpannableText lays
 * bold, click, underline and color spans over the text. Each span on the link covers the first
 * occurrence of linkText, and every click span runs completion.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class LinkTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Options are passed and stored as the Int value, so callers use, for example,
     * TargetMode.All.value (2).
     */
    enum class TargetMode(val value: Int) {
        None(0),
        TargetOnly(1),
        All(2)
    }

    /**
     * Null means no ForegroundColorSpan is added, and the link then keeps the color that
     * ClickableSpan draws from the paint's link color.
     */
    var linkColor: Int? = null
    /**
     * Called from every click span's onClick; the default does nothing.
     */
    var completion: () -> Unit = {}
    var allText: String = ""
    var linkText: String = ""
    var colorTarget: Int = TargetMode.None.value
    var underLineTarget: Int = TargetMode.TargetOnly.value
    var boldTarget: Int = TargetMode.None.value

    /**
     * linkText をリンク化し、色・下線・クリックなどを設定する。
     */
    fun configure(
        allText: String,
        linkText: String,
        linkColor: Int? = null,
        colorTarget: Int = TargetMode.None.value,
        underLineTarget: Int = TargetMode.TargetOnly.value,
        boldTarget: Int = TargetMode.None.value,
        completion: () -> Unit = {}
    ) {
        // Each call replaces all options at once, and omitted arguments restore
        // None/TargetOnly/None and a no-op click.
        this.allText = allText
        this.linkText = linkText
        this.linkColor = linkColor
        this.completion = completion
        this.colorTarget = colorTarget
        this.underLineTarget = underLineTarget
        this.boldTarget = boldTarget

        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        movementMethod = LinkMovementMethod.getInstance()
        text = buildSpannableText()
    }

    /**
     * Spannable を組み立てる。
     */
    private fun buildSpannableText(): SpannableStringBuilder {
        val builder = SpannableStringBuilder(allText)
        // Only the first occurrence is linked. For example, allText "Read the terms" and linkText
        // "terms" give startIndex 9 and a span from 9 to 14. linkText must occur in allText, since
        // -1 is not a valid span start.
        val startIndex = allText.indexOf(linkText)

        // 太字の設定
        when (boldTarget) {
            // Bold covers the link range for TargetOnly and the whole text for All. None, or any
            // other value, adds no bold span.
            TargetMode.None.value -> {
                // 何もしない
            }
            TargetMode.TargetOnly.value -> {
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    startIndex + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            TargetMode.All.value -> {
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    allText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // linkText をクリックレイヤーに設定
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    completion()
                }
            },
            startIndex,
            startIndex + linkText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 下線の有無に応じた ClickableSpan の設定
        when (underLineTarget) {
            // None (0) gets a span whose drawing clears the underline after ClickableSpan's
            // default styling. Every other value, All included, falls to the underlined span.
            TargetMode.None.value -> {
                // 下線を付けない場合のClickableSpan
                builder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            completion()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }
                    },
                    startIndex,
                    startIndex + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            else -> {
                // 下線を付ける場合のClickableSpan
                builder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) { completion() }
                    },
                    startIndex,
                    startIndex + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // 文字色（linkColor）を適用する
        linkColor?.let { colorValue ->
            builder.setSpan(
                ForegroundColorSpan(colorValue),
                startIndex,
                startIndex + linkText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return builder
    }
}
