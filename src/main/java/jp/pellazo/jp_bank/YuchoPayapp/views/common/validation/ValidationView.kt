/*
 * Compound layout that inflates common_validation_view into itself when it is constructed and
 * tints its icon with pastelRed using SRC_IN, so the icon keeps its shape but takes that single
 * colour.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.common.validation

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView

class ValidationView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        val view = inflate(rootContext, R.layout.common_validation_view, this)
        view.findViewById<GlideImageView>(R.id.iconImageView)?.setColorFilter(ContextCompat.getColor(view.context, R.color.pastelRed), PorterDuff.Mode.SRC_IN)
    }
}
