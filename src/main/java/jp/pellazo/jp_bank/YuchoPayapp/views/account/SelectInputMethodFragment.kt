/*
 * Shows a screen for choosing how account registration continues, carrying a login ID, email and
 * confirmation code received as navigation arguments. onViewCreated wires a link to a QR-reading
 * screen, a button to a user-information screen, and the toolbar back arrow to the
 * confirmation-code screen, and all three forward the same three values. The values are copied
 * into fields after the link is configured, so the handlers read them only when clicked. The
 * button subscription lives in a composite that is cleared when the view is destroyed.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.base.ConditionCheck
import app.context.getColor
import app.context.localizable as getString2
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class SelectInputMethodFragment : Fragment(), ConditionCheck {
    /**
     * Set from the navigation arguments in onViewCreated, and null until then or if arguments are
     * missing.
     */
    private var loginId: String? = null
    private var email: String? = null
    private var confirmCode: String? = null
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_select_input_method, container, false)
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the composite usable, so a recreated view can add
        // its button subscription again.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Whenever a view exists it navigates back to the confirmation-code screen, and it returns
     * false in every case.
     */
    override fun check(): Boolean {
        if (view != null) {
            navigateToConfirmationCode()
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.selectInputMethod.rawValue)
        val linkTextView = view.findViewById<LinkTextView>(R.id.tabletqr_text)
        linkTextView?.configure(
            getString2(R.string.msg1151),
            getString2(R.string.msg1151),
            getColor(R.color.kelleyGreen)
        ) {
            // The nested lets navigate only when all three fields are non-null, and because they
            // are read at click time, the assignments below still apply.
            loginId?.let { logId ->
                email?.let { email ->
                    confirmCode?.let { confCode ->
                        val action = SelectInputMethodFragmentDirections.actionSelectInputMethodFragmentToMadotabQrReadFragment(
                            email,
                            logId,
                            confCode
                        )
                        Navigation.findNavController(view).navigate(action)
                    }
                }
            }
        }

        // Without arguments the method returns here, leaving the toolbar and button unconfigured
        // and the fields unchanged.
        val args = SelectInputMethodFragmentArgs.fromBundle(arguments ?: return)
        loginId = args.loginId
        email = args.email
        confirmCode = args.confirmCode

        val navigationToolbar = view.findViewById<Toolbar>(R.id.account_select_input_method_navigation_toolbar)
        navigationToolbar?.let {
            navigationToolbar.setNavigationIcon(
                R.mipmap.item_arrow_left
            )
            navigationToolbar.setNavigationOnClickListener() {
                navigateToConfirmationCode()
            }
        }

        val registerAccountButton = view.findViewById<LeafButton>(R.id.register_account_button)
        registerAccountButton?.let {
            it.setBackgroundColor(getColor(R.color.kelleyGreen))
            // Disposed through disposables when the view is destroyed.
            it.throttleClicks().subscribe {
                // Register account button clicks
                loginId?.let { logId ->
                    email?.let { email ->
                        confirmCode?.let { confCode ->
                            val action = SelectInputMethodFragmentDirections.actionSelectInputMethodFragmentToUserInformationFragment(
                                email,
                                logId,
                                confCode
                            )
                            Navigation.findNavController(view).navigate(action)
                        }
                    }
                }
            }.addTo(disposables)
        }
    }

    /**
     * Unlike the other two routes, this passes the fields even when they are null, and it does
     * nothing once the view is gone.
     */
    private fun navigateToConfirmationCode() {
        view?.let {
            val action = SelectInputMethodFragmentDirections.
            actionSelectInputMethodFragmentToConfirmationCodeFragment(
                email,
                loginId,
                confirmCode
            )
            Navigation.findNavController(it).navigate(action)
        }
    }
}
