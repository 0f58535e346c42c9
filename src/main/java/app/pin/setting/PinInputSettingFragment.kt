/*
 * Settings screen with one switch for the stored auth-for-publish-CPM-code flag. Toggling the
 * switch does not save directly: it opens a PIN screen from the bottom. The server is updated with
 * the PIN result and the new value only after the PIN is completed, and the local flag is stored
 * only on success. Closing the PIN screen or an API error flips the switch back. The saving flag
 * blocks re-entry, including the listener call caused by that revert. check() returns to the home
 * screen on its configuration index.
 */
package app.pin.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext
import app.home2.HomeFragment
import app.home.HomeFragment as MainScreen
import app.pin.PinFragment
import app.util.getAuthForPublishCpmCode
import app.util.setAuthForPublishCpmCode
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as popContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PinInputSettingFragment :
        Fragment(),
        ConditionCheck {

    // Set while a switch change is being confirmed, so further toggles are ignored
    private var saving = false

    private fun initViews() {
        view?.findViewById<Toolbar>(R.id.toolbar_pin_input_setting)?.apply {
            setNavigationOnClickListener { check() }
        }

        view?.findViewById<TextView>(R.id.pin_input_setting_title)?.let {
            val menuTitle = getString2(R.string.msg1102)
            it.text = getFormattedString(R.string.msg062, menuTitle)
        }

        view?.findViewById<Switch>(R.id.pin_input_setting_switch)?.let {
            // The stored value is applied before the listener is attached, so this initial setting
            // does not start a save.
            it.isChecked = rootContext.getAuthForPublishCpmCode()
            it.setOnCheckedChangeListener { _, isChecked ->
                if (!saving) {
                    saving = true
                    // saving stays true until the PIN flow ends in success, error or close.
                    saveSetting(isChecked)
                }
            }
        }
    }

    private fun saveSetting(isChecked: Boolean) {
        val pinFragment = PinFragment()
        // The PIN screen slides in from the bottom and this screen gets no exit animation. With no
        // back button, the user leaves the PIN screen by completing it or through didClose.
        rootContext.setContainerOnMe(
                pinFragment.withArgs(
                        PinFragment.Args(
                                didComplete = {
                                    rootContext.popContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom) {
                                        // The request runs only after the PIN screen has been
                                        // removed. It sends the second element of the PIN result
                                        // together with the requested switch state.
                                        ApiService.updateDirectBank(it.second, isChecked).subscribe({
                                            // The local flag is written only after the server
                                            // accepts the change. A failure leaves the stored
                                            // value untouched.
                                            rootContext.setAuthForPublishCpmCode(isChecked)
                                            rootContext.showAlert(message = getString2(R.string.msg1106)) {
                                                // Dismissing the success alert navigates back to
                                                // home through check().
                                                check()
                                            }
                                            saving = false
                                        }, {
                                            // Reverting the switch fires the change listener
                                            // again. Because saving is still true at that moment,
                                            // no new save starts. Clearing saving only afterwards
                                            // is what keeps this order safe.
                                            view?.findViewById<Switch>(R.id.pin_input_setting_switch)?.isChecked = !isChecked
                                            saving = false

                                            // Only BankPayErrorResponse errors show their detail
                                            // message. Any other error just reverts the switch
                                            // without an alert.
                                            if (it is BankPayErrorResponse) {
                                                rootContext.showAlert(message = it.error_detail_message)
                                            }
                                        })
                                    }
                                },
                                didClose = {
                                    rootContext.popContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom) {
                                        // Same revert order as the error path: the switch is
                                        // flipped back while saving is still true, and then saving
                                        // is cleared.
                                        view?.findViewById<Switch>(R.id.pin_input_setting_switch)?.isChecked = !isChecked
                                        saving = false
                                    }
                                },
                                hasCloseButton = true,
                                hasBackButton = false
                        )
                ),
                R.anim.slide_in_bottom,
                0
        )
    }

    // region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.pinInputSetting.rawValue)
        initViews()
    }
    // endregion

    // region ConditionCheck
    override fun check(): Boolean {
        // Sets a new home root on the configuration index rather than popping this screen, sliding
        // in from the left.
        rootContext.setRootContainer(HomeFragment().withArgument(HomeFragment.Argument(MainScreen.ScreenIndex.configuration)), R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }
    // endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pin_input_setting_fragment, container, false)
    }
}
