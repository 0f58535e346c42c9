/*
 * Shows the help menu and a version label, and sends each tapped entry to its own screen or to an
 * external viewer. onViewCreated finds each TextView and subscribes its click stream to a small
 * handler that calls the matching open method; each subscription is added to disposables. Inquiry,
 * licenses, help list and privacy policy replace the root container with the forward slide pair,
 * while terms starts an ACTION_VIEW intent for a URL. check, from ConditionCheck, navigates to the
 * home screen's QR tab and returns false. Titled exposes the localized title.
 */
package app.help

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.localizable as getString2
import app.context.rootContext
import app.help.license.LicenseFragment
import app.help.HelpInquiryFragment as InquiryFragment
import app.home2.HomeFragment
import app.home.HomeFragment as HomeTab
import app.util.throttleClicks as click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class HelpFragment : Fragment(), Titled, ConditionCheck {

    /**
     * Holds the click subscriptions made in onViewCreated.
     */
    private val disposables = CompositeDisposable()
    /**
     * Resolved when the fragment instance is created; getTitle returns this same string.
     */
    override val title = getString2(R.string.msg020)

    /**
     * Each handler receives the Unit emitted by a click and ignores it; the parameter only matches
     * the subscribe lambda.
     */
    private fun onHelpListTapped(it: Unit) {
        openHelpList()
    }

    private fun onInquiryTapped(it: Unit) {
        openInquiry()
    }

    private fun onTermsTapped(it: Unit) {
        openTerms()
    }

    private fun onPrivacyTapped(it: Unit) {
        openPrivacyPolicy()
    }

    private fun onLicenseTapped(it: Unit) {
        openLicenses()
    }

    /**
     * The JVM name keeps this method apart from the getter generated for the overridden title
     * property.
     */
    @JvmName("getTitleValue")
    fun getTitle(): String {
        return this.title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.help_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.help.rawValue)
        // Views are looked up in this fragment's own view; an id that is missing from the layout
        // is skipped, with no error.
        val helpList = view.findViewById<TextView>(R.id.helpList)
        if (helpList != null) {
            // throttleClicks is imported as click; each subscription joins disposables.
            helpList.click().subscribe {onHelpListTapped(it)}.addTo(this.disposables)
        }


        val helpInquiry = view.findViewById<TextView>(R.id.helpInquiry)
        if (helpInquiry != null) {
            helpInquiry.click().subscribe {onInquiryTapped(it)}.addTo(this.disposables)
        }

        val helpTerms = view.findViewById<TextView>(R.id.helpTerms)
        if (helpTerms != null) {
            helpTerms.click().subscribe{onTermsTapped(it)}.addTo(this.disposables)
        }

        val helpPrivacyPolicy = view.findViewById<TextView>(R.id.helpPrivacyPolicy)
        if (helpPrivacyPolicy != null) {
            helpPrivacyPolicy.click().subscribe{onPrivacyTapped(it)}.addTo(this.disposables)
        }

        val helpLicense = view.findViewById<TextView>(R.id.helpLicense)
        if (helpLicense != null) {
            helpLicense.click().subscribe {onLicenseTapped(it)}.addTo(this.disposables)
        }

        // The label is the localized prefix followed by a version string written into this code,
        // not read from the installed package.
        val verLabel = view.findViewById<TextView>(R.id.verLabel)
        if (verLabel != null) {
            verLabel.text = getString2(R.string.msg052) + " 1.5.0"
        }

    }

    /**
     * Called as the ConditionCheck hook: it first replaces the root with HomeFragment at the
     * qrShow index, using the backward slide pair, and then returns false.
     */
    override fun check(): Boolean {
        rootContext.setRootContainer(
                HomeFragment().withArgument(
                        HomeFragment.Argument(HomeTab.ScreenIndex.qrShow)
                ),
                R.anim.slide_in_left, R.anim.slide_out_right
        )
        return false
    }


    /**
     * Inquiry, licenses, help list and privacy policy each replace the root container with a new
     * fragment and the same slide-in-right and slide-out-left pair.
     */
    private fun openInquiry() {
        rootContext.setRootContainer(
                InquiryFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left
        )
    }

    private fun openLicenses() {
        rootContext.setRootContainer(
                LicenseFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left
        )
    }

    private fun openHelpList() {
        rootContext.setRootContainer(
                HelpListFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left
        )
    }
    private fun openPrivacyPolicy() {
        rootContext.setRootContainer(
                PrivacyPolicyFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left
        )
    }
    /**
     * Terms leaves the app, so its screen view is logged here before the intent starts; the intent
     * carries only the terms URL from ContentsUrl.
     */
    private fun openTerms() {
        AnalyticsTracker.logScreenView(PageName.terms.rawValue)
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.setData(Uri.parse(ContentsUrl.terms.rawValue))
        startActivity(browserIntent)
    }



}
