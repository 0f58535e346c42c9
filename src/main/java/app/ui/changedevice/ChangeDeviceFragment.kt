/*
 * Runs the screen that issues a device-change code. Tapping the change button requests the code
 * from ApiService behind a loading view. On success the code appears with spaces between its
 * characters, together with a formatted expiry time; on failure both fields become invisible.
 * Tapping the phone number opens the dialer, and both the toolbar and back return to the
 * configuration screen. Subscriptions live in one container that is cleared when the view is
 * destroyed.
 */
package app.ui.changedevice

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.home.HomeFragment.ScreenIndex
import app.util.DateFormatPattern
import app.util.throttleClicks as click
import app.util.formatDate
import app.util.parseDateTime
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.ChangeDeviceCodeResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * Device change process screen
 */
class ChangeDeviceFragment : Fragment(), Titled, ConditionCheck {
    override val title: String = getString2(R.string.msg271)
    private val disposables = CompositeDisposable()

    private fun navigateToConfiguration() {
        getRootActivity().setRootContainer(
            HomeFragment().withArgument(
                HomeFragment.Argument(ScreenIndex.configuration)
            ),
            R.anim.slide_in_left, R.anim.slide_out_right
        )
    }

    /**
     * Expects a non-empty code when display is true, because code[0] is read first; the error path
     * passes "" with display false, so that read is never reached. For example, "AB12" is shown as
     * "A B 1 2".
     */
    private fun displayChangeDeviceCode(code: String, display: Boolean = true) {
        if (display) {
            view?.findViewById<TextView>(R.id.changeDeviceCode)?.apply {
                // Characters separated by single spaces
                this.text = code
                    .drop(1)
                    .fold(StringBuilder().append(code[0])) { sb, next ->
                        sb.append(" ").append(next)
                    }
                    .toString()
                this.isVisible = true
            }
        } else {
            view?.findViewById<TextView>(R.id.changeDeviceCode)?.apply {
                // INVISIBLE keeps the view's layout space, so the surrounding layout does not
                // shift.
                isInvisible = true
            }
        }
    }

    private fun displayExpire(expiredAt: String, display: Boolean = true) {
        if (display) {
            view?.findViewById<TextView>(R.id.changeDeviceExpire)?.apply {
                // If parsing fails, the old text stays, but the view is still made visible below.
                expiredAt.parseDateTime()?.let {
                    this.text = getFormattedString(
                        R.string.msg275,
                        it.formatDate(DateFormatPattern.dateWithTime.pattern)
                    )
                }
                this.isVisible = true
            }
        } else {
            view?.findViewById<TextView>(R.id.changeDeviceExpire)?.apply {
                isInvisible = true
            }
        }
    }

    private fun loadChangeDeviceCode() {
        // Every button tap starts a new request, and each result overwrites what is currently
        // displayed.
        ApiService
            .getChangeDeviceCode()
            .withLoadingView()
            .subscribe({
                onCodeLoaded(it)
            }, {
                onCodeError(it)
            })
            .addTo(disposables)
    }
    private fun onCodeLoaded(response: ChangeDeviceCodeResponse) {
        displayChangeDeviceCode(response.data.change_device_code)
        displayExpire(response.data.expired_at)
    }

    /**
     * The error is not inspected; any failure hides both the code and the expiry.
     */
    private fun onCodeError(e: Throwable) {
        displayChangeDeviceCode("", false)
        displayExpire("", false)
    }

    private fun setupViews() {
        view?.findViewById<Toolbar>(R.id.toolbar_change_device)?.setNavigationOnClickListener { navigateToConfiguration() }
        view?.findViewById<TextView>(R.id.changeDevicePhoneNumber)?.apply {
            this.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            this.click().subscribe {
                val intent = Intent(Intent.ACTION_DIAL)
                // Uses the number text exactly as displayed; ACTION_DIAL opens the dialer
                // prefilled with the number and does not place the call.
                intent.data = Uri.parse("tel:${this.text}")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }.addTo(disposables)
        }

        // Hides a view that belongs to the root activity, not to this fragment, and nothing here
        // shows it again.
        getRootActivity().findViewById<ConstraintLayout>(R.id.help_desk_group)?.visibility = View.GONE

        view?.findViewById<LeafButton>(R.id.change_device_button)?.apply {
            this.click().subscribe {
                loadChangeDeviceCode()
            }
                .addTo(disposables)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.changeDeviceSetting.rawValue)
        setupViews()
    }

    /**
     * Back always returns straight to configuration, with no confirmation.
     */
    override fun check(): Boolean {
        navigateToConfiguration()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.configuration_new_device_fragment, container, false)
    }

    override fun onDestroyView() {
        // Clearing here stops click and request callbacks from reaching views that are being
        // destroyed.
        disposables.clear()
        super.onDestroyView()
    }


}
