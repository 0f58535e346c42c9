/*
 * Shows a waiting screen while a usage limit change is approved in an external FIDO app, then
 * applies the change. On a view creation where the root activity's isNavigated flag is false, it
 * stores the pending limit values on the root activity as FIDO authentication parameters and fires
 * a view intent built from the shared view model's rawdata. When the flag is true, it clears the
 * flag and the stored parameters and asks the view model to update the limit. The result appears
 * in an alert whose OK action removes this fragment, and also the other containers unless the
 * message is a target error code.
 */
package app.fido.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.usagelimit.UsageLimitViewModel
import app.util.setFidoAuthenticationParameters
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.ErrorMessageParser
import jp.pellazo.jp_bank.YuchoPayapp.utils.UrlSafeBase64

/**
 * check() is the ConditionCheck hook and is also what the toolbar's navigation click calls.
 */
class FidoAuthWaitingFragment : Fragment(), ConditionCheck {
    /**
     * Scoped to the root activity, so it shares receptionNumber, the limit values and rawdata
     * with FidoAuthenticationFragment.
     */
    private val viewModel =
        ViewModelProvider(getRootActivity()).get(UsageLimitViewModel::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fido_auth_waiting_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.usageLimitSettingFidoAuthWaiting.rawValue)

        view.findViewById<Toolbar>(R.id.auth_fido_app_navigation_toolbar)?.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        view.findViewById<GlideImageView>(R.id.waiting_anim)?.setGlideImageLocal(R.raw.anim_coupon)
        // The flag is reset before the update, so a later view creation with the flag false opens
        // the FIDO app again rather than repeating the update.
        if (getRootActivity().isNavigated) {
            getRootActivity().isNavigated = false
            updateUsageLimit()
        } else {
            submitFidoAuthentication()
        }
    }

    /**
     * Asks before leaving with an alert that offers cancel. Only the OK action zeroes the stored
     * parameters, pops the back stack and removes this fragment and any FidoAuthenticationFragment
     * in the activity's fragment manager. The method returns false at once, before the user
     * answers.
     */
    override fun check(): Boolean {
        showAlert(getRootActivity(),
            message = getString2(R.string.msg1177),
            cancelable = true
        ) {
            // Zeroing all five values is the same reset that updateUsageLimit performs before
            // updating.
            getRootActivity().setFidoAuthenticationParameters(FidoAuthenticationParameters(0, 0, 0, 0, 0))
            fragmentManager?.popBackStackImmediate()

            // Remove self from container.
            removeContainerOnMe(getRootActivity(), this, R.anim.slide_in_left, R.anim.slide_out_right)

            // Remove the QR code fragment as well.
            getRootActivity().supportFragmentManager.fragments.forEach {
                if (it is FidoAuthenticationFragment) {
                    removeContainerOnMe(getRootActivity(), it)
                }
            }
        }
        return false
    }

    /**
     * Calls RootActivity.removeContainer for this fragment on every detach, including detaches
     * caused by the removals in check and updateUsageLimit.
     */
    override fun onDetach() {
        super.onDetach()
        detachFromContainer(getRootActivity(), this)
    }

    // region: Private methods

    /**
     * Stores the FIDO authentication parameters and opens the FIDO app.
     */
    private fun submitFidoAuthentication() {
        // Null view model values become 0, so the stored parameters always hold five numbers; for
        // example, a missing monthlyLimitCount is stored as 0. They are stored before the intent
        // is started.
        getRootActivity().setFidoAuthenticationParameters(FidoAuthenticationParameters(
            viewModel.receptionNumber ?: 0,
            viewModel.dailyLimitAmount ?: 0,
            viewModel.monthlyLimitAmount ?: 0,
            viewModel.dailyLimitCount ?: 0,
            viewModel.monthlyLimitCount ?: 0))
        openFidoApp()
    }

    /**
     * Handle navigation toolbar clicked.
     */
    private fun onNavigationClick(view: View) {
        check()
    }

    /**
     * Opens FIDO app from android device.
     */
    private fun openFidoApp() {
        // redirect_uri is the Base64url-encoded return link. rawdata is appended to the query as
        // it is.
        val dynamicLinksResponseUri = "https://fido.service.example/links/fido/android/dgcjlinksfidoandroid.html?redirect_uri=" +
                UrlSafeBase64().encodeUrlSafeBase64("https://links.service.example/?link=https://paymail.service.example&apn=ANDROID_PACKAGE_NAME&isi=APP_STORE_ID&ibi=IOS_BUNDLE_ID?param=fido") +
                "&rawdata=" +
                viewModel.rawdata
        // ACTION_VIEW lets the system choose the handler for the https link; startActivity throws
        // ActivityNotFoundException if no activity can handle it.
        val deepLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(dynamicLinksResponseUri))
        startActivity(deepLinkIntent)
    }

    /**
     * Update UsageLimit with-fido.
     */
    private fun updateUsageLimit() {
        // Clears the FIDO authentication parameters.
        getRootActivity().setFidoAuthenticationParameters(FidoAuthenticationParameters(0, 0, 0, 0, 0))

        // The callback's argument is nullable: a non-null result is reported by its
        // error_detail_message, empty if null, and null gets a fixed title and msg805 formatted
        // with msg134.
        viewModel.updateUsageLimitWithFido {
            it?.also {
                val message = it.error_detail_message.orEmpty()
                showAlert(
                    getRootActivity(),
                    message = message,
                    success = {
                        if (ErrorMessageParser.shared.isTargetErrorCode(message)) {
                            // For a message that ErrorMessageParser treats as a target error code,
                            // only this screen is removed and the screens below it stay.
                            removeContainerOnMe(
                                getRootActivity(),
                                this,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                        } else {
                            // Any other message also calls removeContainers with this fragment's
                            // id as the only entry in the list.
                            removeContainerOnMe(
                                getRootActivity(),
                                this,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                            removeContainers(getRootActivity(), listOf(this.id))
                        }
                    }
                )
            } ?: kotlin.run {
                // The null path removes this fragment and then calls removeContainers in the same
                // way as the non-target error path.
                showAlert(
                    getRootActivity(),
                    title = getString2(R.string.msg804),
                        message = getFormattedString(R.string.msg805, getString2(R.string.msg134))
                ) {
                    removeContainerOnMe(
                        getRootActivity(),
                        this@FidoAuthWaitingFragment,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                    )
                    removeContainers(getRootActivity(), listOf(this@FidoAuthWaitingFragment.id))
                }
            }
        }
    }
    // endregion
}

/*
 * RootActivityKt's navigation helpers are extensions on RootActivity; the calls in this file pass
 * the activity as their first argument, and their alerts name the OK action `success`.
 */
private fun removeContainerOnMe(activity: RootActivity, fragment: Fragment, transitionIn: Int = 0, transitionOut: Int = 0, completion: () -> Unit = {}) =
    activity.removeContainerOnMe(fragment, transitionIn, transitionOut, completion)

/**
 * The list is passed straight through; the callers here always pass a one-element list holding
 * this fragment's id.
 */
private fun removeContainers(activity: RootActivity, exceptions: List<Int>?) = activity.removeContainers(exceptions)

/**
 * Although named for detaching, this forwards to RootActivity.removeContainer.
 */
private fun detachFromContainer(activity: RootActivity, fragment: Fragment) = activity.removeContainer(fragment)

/**
 * cancelable maps to showCancel and success to secondaryAction; title defaults to null and success
 * to no action.
 */
private fun showAlert(activity: RootActivity, title: String? = null, message: String?, cancelable: Boolean = false, success: (() -> Unit)? = null) =
    activity.showAlert(title = title, message = message, showCancel = cancelable, secondaryAction = success)
