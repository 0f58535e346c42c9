/*
 * Lets the user turn biometric unlock on or off with a switch, confirming each change with the PIN
 * screen and, when turning it on, a biometric prompt. A toggle sets busy and opens PinFragment
 * over this fragment. When the PIN screen completes, enabling goes on to
 * FingerprintHelper.authenticate, while disabling is applied at once. Every outcome, including
 * closing the PIN screen or a biometric error, ends in applyBiometricResult, which sets the
 * switch, saves the flag and the stored PIN, and clears busy. fromPage, read from the arguments,
 * decides the back navigation and the toolbar icon.
 */
package app.biometric.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.biometric.FingerprintHelper
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.home2.HomeFragment
import app.home.HomeFragment as NavigationMenu
import app.pin.PinFragment
import app.util.getBiometricsEnable
import app.util.setBiometricsEnable
import app.util.setPin
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as dismissWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeFingerprintHelper
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert as showAlertDialog
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto

class BiometricSettingFragment : Fragment(), ConditionCheck {

    /**
     * Set when a toggle starts a confirmation and cleared only at the end of applyBiometricResult.
     * While it is set, switch changes are ignored, including the ones applyBiometricResult makes
     * itself.
     */
    var busy = false

    /**
     * Stays ConfigurationFragment when the fragment has no arguments; readFromPageArg overwrites
     * it during bindViews.
     */
    private var fromPage = FromPage.ConfigurationFragment

    enum class FromPage(private val label: String) {
        ConfigurationFragment("ConfigurationFragment"),
        BiometricsGuideAlert("BiometricsGuideAlert"),
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.biometric_setting_fragment, container, false)
    }

    override fun onPause() {
        // Runs before super.onPause, so the root activity's fingerprint helper is removed whenever
        // this screen leaves the foreground.
        rootActivity.removeFingerprintHelper()
        super.onPause()
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.biometric.rawValue)
        bindViews()
    }

    /**
     * Back handling for the toolbar and for ConditionCheck callers. From settings it replaces the
     * root with HomeFragment on its configuration tab, sliding in from the left. From the guide
     * alert it pops the back stack and dismisses this overlay downward. Always returns false.
     */
    override fun check(): Boolean {
        when (fromPage) {
            FromPage.ConfigurationFragment -> {
                rootActivity.setRootContainer(
                    HomeFragment().withArgument(HomeFragment.Argument(NavigationMenu.ScreenIndex.configuration)),
                    transitionIn = R.anim.slide_in_left,
                    transitionOut = R.anim.slide_out_right,
                )
            }
            FromPage.BiometricsGuideAlert -> {
                fragmentManager?.popBackStack()
                rootActivity.dismissWithAnimation(this@BiometricSettingFragment, R.anim.slide_in_top, R.anim.slide_out_bottom)
            }
        }
        return false
    }

    private fun bindViews() {
        view?.findViewById<Toolbar>(R.id.biometric_setting_toolbar)?.apply {
            setNavigationOnClickListener {
                check()
            }
        }
        // Read after the navigation listener is attached, which is harmless because the listener
        // reads fromPage only when clicked.
        readFromPageArg()
        when (fromPage) {
            FromPage.BiometricsGuideAlert -> {
                view?.findViewById<Toolbar>(R.id.biometric_setting_toolbar)?.apply {
                    setNavigationIcon(R.mipmap.item_close_green)
                }
            }
            else -> {}
        }

        view?.findViewById<Switch>(R.id.biometric_switch)?.apply {
            // Set from the stored flag before the listener is attached, so this initial value does
            // not open the PIN screen.
            isChecked = rootActivity.getBiometricsEnable()

            // isChecked is the newly requested state, so turning the switch on asks to enable. A
            // change made while busy is dropped without a dialog.
            setOnCheckedChangeListener { _, isChecked ->
                if (!busy) {
                    busy = true
                    showPinDialog(isChecked)
                }
            }
        }

        view?.findViewById<TextView>(R.id.biometric_notice)?.apply {
            val target1 = getString2(R.string.msg1030)
            val target2 = getString2(R.string.msg1030)
            text = getFormattedString(R.string.msg302, target1, target2)
        }
    }

    /**
     * isEnable is the state the user asked for. Completing the PIN either continues to the
     * biometric prompt (enable) or applies the change directly (disable). Closing the PIN screen
     * applies !isEnable, which puts the switch back where it was.
     */
    private fun showPinDialog(isEnable: Boolean) {
        val fragment = PinFragment()

        rootActivity.setContainerOnMe(
            fragment
                .withArgs(
                PinFragment.Args(
                    didComplete = { result ->
                        rootActivity.removeContainerOnMe(fragment, transitionIn = 0, transitionOut = R.anim.slide_out_bottom) {
                            if (isEnable) {
                                // The second element of the PIN result is passed as the PIN and
                                // carried through the prompt, so it is stored only after biometric
                                // success.
                                startBiometricAuth(result.second, isEnable)
                            } else {
                                applyBiometricResult(isEnable, null)
                            }
                        }
                    },
                    didClose = {
                        rootActivity.removeContainerOnMe(fragment, transitionIn = 0, transitionOut = R.anim.slide_out_bottom){
                            applyBiometricResult(!isEnable, null)
                        }
                    },
                    hasCloseButton = true,
                    isRegistration = false,
                    isChange = false,
                )
            ),
            transitionIn = R.anim.slide_in_bottom,
            transitionOut = 0
        )
    }

    /**
     * Both callbacks post to the UI thread because applyBiometricResult changes the switch view.
     * An error reverts to !isEnable with no PIN, and success applies isEnable together with the
     * PIN.
     */
    private fun startBiometricAuth(pin: String, isEnable: Boolean) {

        FingerprintHelper.authenticate(
            this@BiometricSettingFragment,
            object : FingerprintHelper.BiometricCallback(){
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)

                    rootActivity.runOnUiThread {
                        applyBiometricResult(!isEnable, null)
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    rootActivity.runOnUiThread {
                        applyBiometricResult(isEnable, pin)
                    }
                }
            }
        )
    }

    private fun readFromPageArg() {
        // With no arguments the default stays. If arguments exist, they must hold a FromPage under
        // "fromPage", otherwise the cast throws.
        val args = arguments ?: return
        fromPage = args.get("fromPage") as FromPage
    }

    /**
     * Example: the switch was off, the user turns it on, then closes the PIN screen.
     * applyBiometricResult(false, null) sets the switch back off, and the listener ignores this
     * because busy is still true. The stored flag is already false, so nothing is saved or shown,
     * and busy is cleared.
     */
    private fun applyBiometricResult(isEnable: Boolean, pin: String?) {

        view?.findViewById<Switch>(R.id.biometric_switch)?.apply {
            isChecked = isEnable
        }

        // Only a real change of the stored flag shows the alert and touches the keystore, so a
        // revert is silent.
        if (rootActivity.getBiometricsEnable() != isEnable) {
            rootActivity.setBiometricsEnable(isEnable)
            rootActivity.showAlertDialog(
                title = getString2(R.string.msg185),
                message = getString2(R.string.msg1022)
            )
            // Enabling stores the PIN only when one was given; disabling overwrites the stored PIN
            // with an empty string.
            if (isEnable) {
                if (pin != null) {
                    val keystoreCrypto = KeystoreCrypto()
                    keystoreCrypto.setPin(pin)
                }
            } else {
                val keystoreCrypto = KeystoreCrypto()
                keystoreCrypto.setPin("")
            }
        }
        // Cleared last, so the programmatic isChecked change above cannot start another
        // confirmation.
        busy = false
    }
}
