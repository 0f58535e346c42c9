/*
 * Supplies the view for the password flow by inflating password_navigation_fragment; all other
 * behaviour comes from the TouchBlockingFragment base class.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.TouchBlockingFragment
import jp.pellazo.jp_bank.YuchoPayapp.R

class PasswordNavigationFragment : TouchBlockingFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes attachToRoot false, leaving attachment of the view to the fragment framework.
        return inflater.inflate(R.layout.password_navigation_fragment, container, false)
    }
}
