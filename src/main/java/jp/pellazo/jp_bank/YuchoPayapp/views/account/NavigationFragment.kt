/*
 * Inflates the account navigation layout as the whole screen, without attaching it to the
 * container. Anything beyond that comes from TouchBlockingFragment.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.base.TouchBlockingFragment

import jp.pellazo.jp_bank.YuchoPayapp.R

class NavigationFragment: TouchBlockingFragment() {

    /* ------------------------------------------------------------------------------------------------------------------------ *
	 * Overrides
	 * ------------------------------------------------------------------------------------------------------------------------ */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.account_navigation_fragment, container, false)
    }

}
