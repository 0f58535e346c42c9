/*
 * Inflates the licence layout and fills the toolbar title and the licence text from string
 * resources. check replaces the root container with a new HomeFragment whose argument selects the
 * help screen index, using a backward slide animation. check returns false after navigating.
 */
package app.help.license

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.localizable
import app.context.rootContext
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer

/**
 * Licences of the open-source libraries the app uses, opened from the help menu. Like the other
 * help subpages, back returns to the home screen with the help tab focused.
 */
class LicenseFragment : Fragment(), ConditionCheck {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.license_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.license_toolbar)?.let {
            it.title = localizable(R.string.license_title)
            it.setNavigationIcon(R.mipmap.item_arrow_left)
            // The toolbar arrow and any caller of ConditionCheck take the same route, so changing
            // the destination in check changes both.
            it.setNavigationOnClickListener { check() }
        }
        view.findViewById<TextView>(R.id.license_text)?.text = localizable(R.string.license_text)
    }

    override fun check(): Boolean {
        rootContext.setRootContainer(
                HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.help)),
                R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }
}
