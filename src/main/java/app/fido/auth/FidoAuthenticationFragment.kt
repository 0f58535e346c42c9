/*
 * Offers two ways to approve a usage limit change with FIDO: open the FIDO app on this device, or
 * show a QR code and then confirm completion. bindButtons subscribes throttled clicks on three
 * buttons and keeps the subscriptions in disposables. The open and QR buttons both call the shared
 * view model's requestFidoAuth first. Open then pushes FidoAuthWaitingFragment, while QR decodes
 * the view model's qrImage into the image view. The complete button asks the view model to apply
 * the change and reports the result in an alert whose OK action may remove screens.
 */
package app.fido.auth

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.usagelimit.UsageLimitViewModel
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.ErrorMessageParser
import jp.pellazo.jp_bank.YuchoPayapp.utils.UrlSafeBase64

class FidoAuthenticationFragment : Fragment(), ConditionCheck {
    /**
     * Scoped to the root activity, so this is the same UsageLimitViewModel instance that
     * FidoAuthWaitingFragment reads after the open button pushes it.
     */
    private val viewModel =
        ViewModelProvider(getRootActivity()).get(UsageLimitViewModel::class.java)

    /**
     * Collects the three throttled click subscriptions made in bindButtons.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fido_authentication_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.usageLimitSettingFidoAuthentication.rawValue)

        view.findViewById<Toolbar>(R.id.auth_fido_qr_navigation_toolbar)?.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        bindButtons()
    }

    /**
     * Leaves without asking: pops the back stack, removes this fragment with slide animations and
     * returns false. The parameters stored on the root activity are left untouched.
     */
    override fun check(): Boolean {
        fragmentManager?.popBackStackImmediate()
        removeContainerOnMe(getRootActivity(), this, R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    /**
     * Calls RootActivity.removeContainer for this fragment on every detach, whichever path removed
     * it.
     */
    override fun onDetach() {
        super.onDetach()
        detachFromContainer(getRootActivity(), this)
    }

    // region: Click handling
    /**
     * Action when open fido-app clicked.
     */
    private fun onRegisterClick(unit: Unit) {
        // The waiting screen is pushed from requestFidoAuth's completion, so it starts only after
        // that call reports back. On view creation, it either opens the FIDO app or, when
        // isNavigated is set, applies the update.
        viewModel.requestFidoAuth(completion = {
            setContainerOnMe(getRootActivity(), FidoAuthWaitingFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
        })
    }

    /**
     * Show qr-code on webserver request completed.
     *
     * @param button The button on view.
     */
    private fun showQrCode(button: Button, unit: Unit) {
        // Makes the same request as the open button. On completion, qrImage is decoded from
        // URL-safe Base64 to bytes and then to a bitmap. BitmapFactory.decodeByteArray returns
        // null for bytes that are not a decodable image, which leaves the image view without a
        // bitmap.
        viewModel.requestFidoAuth {
            val decodedByte =
                UrlSafeBase64().decodeUrlSafeBase64(viewModel.qrImage)
            val decodedBmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
            val imageView = view?.findViewById<GlideImageView>(R.id.qr_code_image)
            // The QR button is hidden and the QR group shown only when qr_code_image is found;
            // otherwise the QR button stays visible.
            imageView?.let { it ->
                it.setImageBitmap(decodedBmp)
                button.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.qr_code_group)?.visibility = View.VISIBLE
            }
            // The open-app button gets the kelleyGreen text color and the payment button
            // background whether or not the image view was found.
            view?.findViewById<Button>(R.id.fido_app_open_button)?.apply {
                setTextColor(ContextCompat.getColor(requireContext(), R.color.kelleyGreen))
                background = AppCompatResources.getDrawable(requireContext(), R.drawable.background_payment_button)
            }
        }
    }

    /**
     * Action when send fido clicked.
     *
     * @param button The button on view.
     */
    private fun completeUsageLimitUpdate(button: LeafButton, unit: Unit) {
        // For a non-null result the alert shows error_detail_message. When it is a target error
        // code, OK does nothing further and this screen stays; any other message makes OK remove
        // this fragment and call removeContainers with its id.
        viewModel.updateUsageLimitWithFido {
            it?.also {
                val message = it.error_detail_message.orEmpty()
                showAlert(
                    getRootActivity(),
                    message = message,
                    success = {
                        if (ErrorMessageParser.shared.isTargetErrorCode(message).not()) {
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
                // The null result shows fixed strings. OK removes this fragment, and the rest of
                // the removal steps run in that removal's completion callback.
                showAlert(
                    getRootActivity(),
                    title = getString2(R.string.msg804),
                    message = getFormattedString(R.string.msg805, getString2(R.string.msg134)),
                    success = {
                        removeContainerOnMe(
                            getRootActivity(),
                            this@FidoAuthenticationFragment,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                        ) {
                            removeContainerOnMe(
                                getRootActivity(),
                                this@FidoAuthenticationFragment,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                            removeContainers(getRootActivity(), listOf(this@FidoAuthenticationFragment.id))
                        }
                    }
                )
            }
        }
    }

    /**
     * Handle navigation toolbar clicked.
     */
    private fun onNavigationClick(view: View) {
        check()
    }

    /**
     * Bind buttons clicked.
     */
    fun bindButtons() {
        // Reads view, so it binds only once the view exists, as when called from onViewCreated; a
        // button missing from the layout is skipped. Calling it twice subscribes each button
        // twice.
        view?.findViewById<Button>(R.id.fido_app_open_button)?.let { button ->
            throttleClicks(button).subscribe {
                onRegisterClick(it)
            }.addTo(disposables)
        }
        view?.findViewById<Button>(R.id.fido_qr_display_button)?.let { button ->
            throttleClicks(button).subscribe {
                // The button is passed along so showQrCode can hide it once the QR image is shown;
                // the emitted Unit is passed through unused.
                showQrCode(button, it)
            }.addTo(disposables)
        }
        view?.findViewById<LeafButton>(R.id.fido_qr_complete_button)?.let { button ->
            throttleClicks(button).subscribe {
                completeUsageLimitUpdate(button, it)
            }.addTo(disposables)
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

private fun removeContainers(activity: RootActivity, exceptions: List<Int>?) = activity.removeContainers(exceptions)

private fun detachFromContainer(activity: RootActivity, fragment: Fragment) = activity.removeContainer(fragment)

/**
 * Unlike the waiting screen's helper, this has no cancelable parameter, so showCancel is left to
 * RootActivity.showAlert's default.
 */
private fun showAlert(activity: RootActivity, title: String? = null, message: String?, success: (() -> Unit)? = null) =
    activity.showAlert(title = title, message = message, secondaryAction = success)

/**
 * Pushes the fragment through RootActivity.setContainerOnMe with the given transitions, which
 * default to 0.
 */
private fun setContainerOnMe(activity: RootActivity, fragment: Fragment, transitionIn: Int = 0, transitionOut: Int = 0) =
    activity.setContainerOnMe(fragment, transitionIn, transitionOut)

/**
 * Adapts the View extension throttleClicks to the call form used in bindButtons.
 */
private fun throttleClicks(view: View) = view.throttleClicks()
