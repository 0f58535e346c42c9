/*
 * Builds a settings menu screen: it inflates a fixed layout, labels some rows, hides the biometric
 * row when fingerprint is unavailable, and turns each row's clicks into a transition to one
 * settings screen. A click on a row goes through a throttleClicks subscription made in onStart,
 * then to an on*Clicked handler, then to an open* helper. That helper builds a new fragment and
 * hands it to the RootActivity navigation helpers with slide animations. When the root activity
 * reports isNavigated, onViewCreated at once stacks the usage-limit screen and three
 * authentication screens without animation. check navigates back to the home screen with the
 * qrShow index and returns false.
 */
package app.configuration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.biometric.BiometricHelper
import app.account.delete.DeleteAccountFragment
import app.biometric.setting.BiometricSettingFragment
import app.ui.changedevice.ChangeDeviceFragment
import app.changepin.ChangePinFragment
import app.settings.email.ChangeMailAddressFragment
import app.settings.loginid.ChangeLoginIdFragment
import app.password.ui.ChangePasswordFragment
import app.configuration.paymentmethod.PaymentMethodFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.configuration.myNumberPointPaymentServiceId.MyNumberPointPaymentServiceIdDisplayFragment as MyNumberPointPaymentServiceIdFragment
import app.payment.setting.PaymentSettingFragment
import app.pin.setting.PinInputSettingFragment
import app.profile.change.ChangeProfileFragment
import app.pushsetting.PushInfoSettingFragment
import app.usagelimit.UsageLimitSettingFragment
import app.fido.auth.FidoAuthWaitingFragment
import app.fido.auth.FidoAuthenticationFragment
import app.fido.auth.SelectAuthMethodFragment
import app.home.HomeFragment as HomeScreen
import app.home2.HomeFragment
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * Implements Titled through title and ConditionCheck through check. The layout must contain the
 * four TextView ids labelled in onViewCreated, because those lookups are not null-safe.
 */
class ConfigurationFragment : Fragment(), Titled, ConditionCheck {

    /**
     * Collects every click subscription made in onStart through addTo, so they can be disposed
     * together as one group.
     */
    private val disposables = CompositeDisposable()

    /**
     * Evaluated once, when the fragment instance is constructed, not each time the title is read.
     */
    override val title = getString2(R.string.msg019)

    /**
     * Each on*Clicked handler only forwards to its matching open* helper, and the subscriptions in
     * onStart call these handlers. To change where a row leads, edit the open* helper, not the
     * handler.
     */
    private fun onPaymentServiceClicked() {
        openPaymentService()
    }

    private fun onChangeProfileClicked() {
        openProfileChange()
    }

    private fun onChangeMailAddressClicked() {
        openMailAddressChange()
    }

    private fun onChangeLoginIdClicked() {
        openLoginIdChange()
    }

    private fun onChangePasswordClicked() {
        openPasswordChange()
    }

    private fun onChangePinClicked() {
        openPinChange()
    }

    private fun onPushInfoSettingClicked() {
        openPushInfoSetting()
    }

    private fun onDeviceChangeClicked() {
        openDeviceChange()
    }

    private fun onDeleteAccountClicked() {
        openDeleteAccount()
    }

    private fun onPaymentSettingClicked() {
        openPaymentSetting()
    }

    private fun onUsageLimitSettingClicked() {
        openUsageLimitSetting()
    }

    private fun onPaymentMethodSettingClicked() {
        openPaymentMethodSettings()
    }

    private fun onBiometricsSettingClicked() {
        openBiometricsSettings()
    }

    private fun onPinInputSettingClicked() {
        openPinInputSetting()
    }

    /**
     * Forward transitions share one animation pair: the new screen slides in from the right while
     * this one slides out to the left. check uses the mirrored pair to go back.
     */
    private fun openPaymentMethodSettings() {
        setRootContainer(
            activity = getRootActivity(),
            fragment = PaymentMethodFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * Reached through the biometricsSetting row, which onViewCreated hides when fingerprint is
     * unavailable.
     */
    private fun openBiometricsSettings() {
        setRootContainer(
            activity = getRootActivity(),
            fragment = BiometricSettingFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * 端末変更画面に遷移する
     */
    private fun openDeviceChange() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = ChangeDeviceFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * ログインID変更画面に遷移する
     */
    private fun openLoginIdChange() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = ChangeLoginIdFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * メールアドレス変更画面に遷移する
     */
    private fun openMailAddressChange() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = ChangeMailAddressFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * パスワード変更画面に遷移する
     */
    private fun openPasswordChange() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = ChangePasswordFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    private fun openPinChange() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = ChangePinFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * プロフィール情報変更画面に遷移する
     */
    private fun openProfileChange() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = ChangeProfileFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    private fun openDeleteAccount() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = DeleteAccountFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * Reached from the payment_service_id row; the fragment class is imported under an alias.
     */
    private fun openPaymentService() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = MyNumberPointPaymentServiceIdFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    private fun openPaymentSetting() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = PaymentSettingFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    private fun openPinInputSetting() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = PinInputSettingFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    private fun openPushInfoSetting() {

        setRootContainer(
            activity = getRootActivity(),
            fragment = PushInfoSettingFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    private fun openUsageLimitSetting() {

        // Unlike every other open* helper here, this one goes through replaceRootContainer, so the
        // usage-limit screen is placed with setContainerOnMe rather than setRootContainer.
        replaceRootContainer(
            activity = getRootActivity(),
            fragment = UsageLimitSettingFragment(),
            enterAnimation = R.anim.slide_in_right,
            exitAnimation = R.anim.slide_out_left
        )
    }

    /**
     * Binding happens in onStart rather than onViewCreated, so it runs each time the fragment
     * starts, after the view already exists. Each block uses view?. and ?.let, so a null view or a
     * missing id skips that row without error.
     */
    override fun onStart() {
        super.onStart()

        // Rows are bound one at a time. To add a row, add its id here together with an on*Clicked
        // handler and an open* helper.
        view?.findViewById<TextView>(R.id.payment_service_id)?.let {
            it.throttleClicks().subscribe {
                onPaymentServiceClicked()
            }.addTo(disposables)
        }

        view?.findViewById<TextView>(R.id.changeProfile)?.let {
            it.throttleClicks().subscribe {
                onChangeProfileClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.changeMailAddress)?.let {
            it.throttleClicks().subscribe {
                onChangeMailAddressClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.changeLoginId)?.let {
            it.throttleClicks().subscribe {
                onChangeLoginIdClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.changePassword)?.let {
            it.throttleClicks().subscribe {
                onChangePasswordClicked()
            }.addTo(disposables)
        }

        view?.findViewById<TextView>(R.id.changePin)?.let {
            it.throttleClicks().subscribe {
                onChangePinClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.pushInfoSetting)?.let {
            it.throttleClicks().subscribe {
                onPushInfoSettingClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.deviceChange)?.let {
            it.throttleClicks().subscribe {
                onDeviceChangeClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.delete_account)?.let {
            it.throttleClicks().subscribe {
                onDeleteAccountClicked()
            }.addTo(disposables)
        }

        view?.findViewById<TextView>(R.id.paymentSetting)?.let {
            it.throttleClicks().subscribe {
                onPaymentSettingClicked()
            }.addTo(disposables)
        }

        view?.findViewById<TextView>(R.id.usageLimitSetting)?.let {
            it.throttleClicks().subscribe {
                onUsageLimitSettingClicked()
            }.addTo(disposables)
        }
        view?.findViewById<TextView>(R.id.payment_method_setting)?.let {
            it.throttleClicks().subscribe {
                onPaymentMethodSettingClicked()
            }.addTo(disposables)
        }
        // This row is bound even when onViewCreated has hidden it. A GONE view receives no touch
        // events, so its handler cannot fire from the screen.
        view?.findViewById<TextView>(R.id.biometricsSetting)?.let {
            it.throttleClicks().subscribe {
                onBiometricsSettingClicked()
            }.addTo(disposables)
        }

        view?.findViewById<TextView>(R.id.pin_input_setting)?.let {
            it.throttleClicks().subscribe {
                onPinInputSettingClicked()
            }.addTo(disposables)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on every view creation and before the isNavigated check, so a screen view is
        // recorded even when other screens are stacked over this one straight away.
        AnalyticsTracker.logScreenView(PageName.configuration.rawValue)

        // 利用上限設定画面と認証画面をアニメーションなしで積み直す
        if (getRootActivity().isNavigated) {
            // The four calls run in this order, so UsageLimitSettingFragment is placed first and
            // FidoAuthWaitingFragment last. Reordering them changes which screen ends up on top.
            // Passing 0 for both animations means no transition resource is played.
            replaceRootContainer(
                activity = getRootActivity(),
                fragment = UsageLimitSettingFragment(),
                enterAnimation = 0,
                exitAnimation = 0
            )
            replaceRootContainer(
                activity = getRootActivity(),
                fragment = SelectAuthMethodFragment(),
                enterAnimation = 0,
                exitAnimation = 0
            )
            replaceRootContainer(
                activity = getRootActivity(),
                fragment = FidoAuthenticationFragment(),
                enterAnimation = 0,
                exitAnimation = 0
            )
            replaceRootContainer(
                activity = getRootActivity(),
                fragment = FidoAuthWaitingFragment(),
                enterAnimation = 0,
                exitAnimation = 0
            )
        }

        // Each label is msg062 formatted with one other string resource as its argument. The four
        // rows share one pattern and differ only in the inserted name.
        view.findViewById<TextView>(R.id.paymentSetting).text =
            getFormattedString(R.string.msg062, getString2(R.string.msg133))
        view.findViewById<TextView>(R.id.usageLimitSetting).text =
            getFormattedString(R.string.msg062, getString2(R.string.msg134))
        view.findViewById<TextView>(R.id.biometricsSetting).text =
            getFormattedString(R.string.msg062, getString2(R.string.msg1030))
        view.findViewById<TextView>(R.id.pin_input_setting).text =
            getFormattedString(R.string.msg062, getString2(R.string.msg1102))
        // The biometrics row, its arrow and its divider are hidden together with GONE, so no empty
        // gap remains. These lookups use safe calls, so a layout without one of them just skips
        // it. The row's text has already been set above.
        if (!BiometricHelper.isFingerprintAvailable()) {
            view.findViewById<GlideImageView>(R.id.arrow_biometric)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.biometricsSetting)?.visibility = View.GONE
            view.findViewById<View>(R.id.section_3_line1)?.visibility = View.GONE
        }
    }

    /**
     * Navigates to HomeFragment with the qrShow screen index taken from the other HomeFragment's
     * ScreenIndex, imported as HomeScreen. It uses the reverse slide pair: in from the left, out
     * to the right.
     */
    override fun check(): Boolean {
        setRootContainer(
            activity = getRootActivity(),
            fragment = HomeFragment().withArgument(
                HomeFragment.Argument(
                    HomeScreen.ScreenIndex.qrShow
                )
            ),
            enterAnimation = R.anim.slide_in_left,
            exitAnimation = R.anim.slide_out_right
        )
        // The result is constant. The navigation above happens on every call regardless.
        return false
    }

    /**
     * The navigation helpers are RootActivity extensions; these two take the activity as the
     * named argument the calls above give. replaceRootContainer stacks the screen in a container
     * of its own, as UsageLimitSettingFragment and the FIDO screens expect (they remove it on
     * destroy).
     */
    private fun setRootContainer(activity: RootActivity, fragment: Fragment, enterAnimation: Int, exitAnimation: Int) =
        activity.setRootContainer(fragment, enterAnimation, exitAnimation)

    private fun replaceRootContainer(activity: RootActivity, fragment: Fragment, enterAnimation: Int, exitAnimation: Int) =
        activity.setContainerOnMe(fragment, enterAnimation, exitAnimation)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // Passing container still lets the root's layout params resolve against it.
        return inflater.inflate(R.layout.configuration_fragment, container, false)
    }
}
