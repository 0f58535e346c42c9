/*
 * An image view whose content is loaded through Glide. An optional drawable from XML is loaded at
 * construction, loadUrl fetches a remote image, optionally with request headers built from the
 * user token, and the setGlideImageLocal overloads load a resource id, a bitmap or a string. Every
 * load other than the XML one goes through rootContext, as does clearImage.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import jp.pellazo.jp_bank.YuchoPayapp.R
import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.services.RequestHeaders

class GlideImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    init {
        loadDrawableAttribute(context, attrs, 0)
    }

    private fun loadDrawableAttribute(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        // Index 0 of the GlideImageView styleable is the drawable, and recycle runs in finally
        // even if loading throws.
        context.obtainStyledAttributes(attrs, R.styleable.GlideImageView, defStyleAttr, 0).apply {
            try {
                getDrawable(0)?.let {
                    Glide.with(context)
                        .load(it)
                        .into(this@GlideImageView)
                }
            } finally {
                recycle()
            }

        }
    }

    fun clearImage() {
        // Cancels any pending load into this view and releases its image.
        Glide.with(rootContext).clear(this)
    }

    /*
     * url の画像を読み込む。
     * requireHeaders が true の場合は認証ヘッダーを付与する。
     */
    fun loadUrl(
        url: String,
        placeholder: Int? = null,
        error: Int? = null,
        requireHeaders: Boolean = true
    ) {
        // Headers are built at call time, so the current usrToken is sent. With requireHeaders
        // false, the plain URL is requested.
        val glideUrl = if (requireHeaders) {
            GlideUrl(
                url,
                LazyHeaders.Builder()
                    .apply {
                        RequestHeaders.buildHeaders(BankPay.Authorization.usrToken)
                            .forEach { (key, value) -> addHeader(key, value) }
                    }
                    .build()
            )
        } else {
            GlideUrl(url)
        }

        Glide.with(rootContext)
            .load(glideUrl)
                .apply {
                    // The placeholder and error drawables are set only when their ids are
                    // non-null.
                    placeholder?.let { placeholderRes -> this.placeholder(placeholderRes) }
                    error?.let { errorImageRes -> this.error(errorImageRes) }
                }
            .into(this@GlideImageView)
    }

    fun setGlideImageLocal(imageResource: Int) {
        Glide.with(rootContext).load(imageResource).into(this)
    }

    fun setGlideImageLocal(imageResource: Bitmap) {
        Glide.with(rootContext).load(imageResource).into(this)
    }

    fun setGlideImageLocal(imageResource: String) {
        Glide.with(rootContext).load(imageResource).into(this)
    }
}
