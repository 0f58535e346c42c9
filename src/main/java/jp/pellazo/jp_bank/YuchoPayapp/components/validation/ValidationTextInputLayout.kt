/*
 * A TextInputLayout that recolors its password visibility toggle for error, ice, green and default
 * states by loading a color state list for each.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import app.context.getColorStateList
import com.google.android.material.textfield.TextInputLayout
import jp.pellazo.jp_bank.YuchoPayapp.R

class ValidationTextInputLayout(context: Context, attrs: AttributeSet) : TextInputLayout(context, attrs) {

    fun applyErrorTint(){
        setPasswordVisibilityToggleTintList(getColorStateList(R.color.color_state_list_error))
    }

    fun applyIceTint(){
        setPasswordVisibilityToggleTintList(getColorStateList(R.color.color_state_list_ice))
    }

    fun applyGreenTint(){
        // SRC_IN stays set after this call, since the other methods change only the tint list.
        setPasswordVisibilityToggleTintMode(PorterDuff.Mode.SRC_IN)
        setPasswordVisibilityToggleTintList(getColorStateList(R.color.kelleyGreen))
    }
    fun applyDefaultTint(){
        setPasswordVisibilityToggleTintList(getColorStateList(R.color.kelleyGreen))
    }



}
