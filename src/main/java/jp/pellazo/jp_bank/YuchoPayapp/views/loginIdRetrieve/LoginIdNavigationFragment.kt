/*
 * Touch-blocking fragment that only inflates loginid_navigation_fragment; the login ID display
 * screen finds it among the activity's fragments and removes it to close the flow.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.TouchBlockingFragment
import jp.pellazo.jp_bank.YuchoPayapp.R

class LoginIdNavigationFragment : TouchBlockingFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.loginid_navigation_fragment, container, false)
    }
}
