/*
 * Hosts the home screen's drawer and toolbar, and places an app.home.HomeFragment in its main
 * container to show the content. Drawer taps become Menu values, which are forwarded to that
 * content fragment's selectMenuItem. Logout is handled here with a confirm dialog and a logout API
 * call that swaps the root to StartFragment. onCreateView first settles RootActivity.launchMode
 * and runs the start sequence (location setting, direct bank fetch, reauth, biometric notice).
 * onViewCreated then wires the drawer and either opens a pending deep link or loads the content
 * fragment.
 */
package app.home2

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.biometric.BiometricHelper
import app.context.getRootActivity
import app.context.localizable as getString2
import app.context.supportFragmentManager
import app.home.HomeFragment.ArgumentKey
import app.home.HomeFragment.ScreenIndex
import app.login.StartFragment
import app.shop.map.ShopListViewModel
import app.ui.dialog.CustomDialog as CustomAlertDialog
import app.util.getBiometricsEnable
import app.util.getDidShowBiometricAlert
import app.util.getDidShowReauthAlert
import app.util.singleWithLoadingView as withLoadingView
import com.google.android.material.navigation.NavigationView
import io.reactivex.disposables.CompositeDisposable
import jp.iridge.popinfo.sdk.PopinfoSettingUtils
import jp.iridge.popinfo.sdk.callback.PopinfoAsyncCallback
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.fetchDirectBank
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showPendingNotice
import jp.pellazo.jp_bank.YuchoPayapp.constants.Menu
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.BadgeViewModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankReauthHelper
import java.io.Serializable
import me.leolin.shortcutbadger.ShortcutBadger

class HomeFragment: Fragment(), ConditionCheck {

    /**
     * Defaults to qrShow when no arguments are set. readArguments overwrites this field and
     * childArgument before onViewCreated builds the content fragment from them.
     */
    private var screenIndex: ScreenIndex = ScreenIndex.qrShow
    private var childArgument: Serializable? = null
    /**
     * Collects the logout request subscription made from the dialog's OK handler.
     */
    private val disposables = CompositeDisposable()

    // Activityスコープで共有するViewModel
    private val viewModel by lazy {
        // Scoped to the root activity, so every fragment of that activity gets the same
        // BadgeViewModel instance. It is lazy, so it is first resolved inside the fetchDirectBank
        // callback.
        ViewModelProvider(getRootActivity()).get(BadgeViewModel::class.java)
    }

    /**
     * 引数格納
     */
    data class Argument(val screenIndex: ScreenIndex = ScreenIndex.qrShow, val childArgument: Serializable? = null)

    /**
     * Puts the arguments into the fragment Bundle and returns this so it can be chained after the
     * constructor. childArgument is stored only when non-null, so readArguments then reads null
     * for that key.
     */
    fun withArgument(argument: Argument): HomeFragment {
        val arguments = Bundle()
        arguments.putSerializable(ArgumentKey.screenIndex.key, argument.screenIndex)
        val childArgument = argument.childArgument
        if(null != childArgument) {
            arguments.putSerializable(ArgumentKey.childArgment.key, childArgument)
        }
        setArguments(arguments)
        return this
    }

    /**
     * ドロワーメニューの項目選択時の処理
     **/
    private val navigationListener = NavigationView.OnNavigationItemSelectedListener { menuItem ->
        when(menuItem.getItemId()) {
            R.id.home_menu_qr_payment -> {
                // Only the QR payment item starts bank reauthentication before navigating.
                BankReauthHelper.startReauth()
                navigateTo(Menu.qrPayment)
            }
            R.id.home_menu_payment_history -> {
                navigateTo(Menu.paymentHistory)
            }
            R.id.home_menu_point_rate -> {
                navigateTo(Menu.pointRate)
            }
            R.id.home_menu_information -> {
                navigateTo(Menu.information)
            }
            R.id.home_menu_help -> {
                navigateTo(Menu.help)
            }
            R.id.home_menu_configuration -> {
                navigateTo(Menu.configuration)
            }
            R.id.home_menu_point -> {
                navigateTo(Menu.pointHistory)
            }
            R.id.home_menu_shop_map -> {
                // Clears the list parameters held in the activity-scoped ShopListViewModel, so the
                // map or search screen starts from an empty parameter set.
                ViewModelProvider(getRootActivity()).get(ShopListViewModel::class.java).clearListParams()
                navigateTo(Menu.shopMap)
            }
            R.id.home_menu_shop_search -> {
                ViewModelProvider(getRootActivity()).get(ShopListViewModel::class.java).clearListParams()
                navigateTo(Menu.shopSearch)
            }
            R.id.home_menu_logout -> {
                confirmLogout()
                // Logout returns before the drawer-closing line, so the drawer stays open while
                // the confirm dialog is shown.
                return@OnNavigationItemSelectedListener true
            }
        }
        // Every other branch, and any unmatched id, falls through to close the drawer. Returning
        // false means NavigationView does not mark the tapped item as selected.
        view?.findViewById<DrawerLayout>(R.id.main_fragment)?.closeDrawer(Gravity.START)
        false
    }

    private fun handleStartState() {

        // Activityで保持している値をrootFragmentで使い、初期化する
        val startState = RootActivity.launchMode
        // The launch mode is read and cleared in one step. When this fragment is recreated later,
        // it finds null, which onCreateView turns into notStart, so the sequence below is skipped.
        RootActivity.launchMode = null
        when (startState) {
            RootActivity.LaunchMode.notStart -> return   // 起動処理は何もしない
            else -> {}
        }

        // Popinfo Sdkで位置情報サポートを使うので、Popinfoアプリの詳細画面の「設定」から
        // オンにしたのと同じ状態にする。
        if (!PopinfoSettingUtils.isLocationEnabled(getRootActivity())) {
            // trueで保存する。コールバックはEmptyにする
            PopinfoSettingUtils.setLocationEnabled(getRootActivity(), true, object : PopinfoAsyncCallback<Boolean>() {
                // The result of saving the location setting is ignored.
                override fun onResponse(data: Boolean?) {}
            })
        }

        // directBankで顧客情報を取得する
        val retrieveUser = startState == RootActivity.LaunchMode.normalStart &&
            !getBiometricsEnable(getRootActivity()) && !getDidShowBiometricAlert(getRootActivity())

        // retrieveUser is true only on a normal start with biometrics off and the biometric alert
        // never shown. For example, any non-normal start gives false. After the fetch, the
        // callback starts observing popinfo changes for badges and then, on a normal start only,
        // goes into reauth or straight to the notice check.
        getRootActivity().fetchDirectBank(retrieveUser) {
            viewModel.observePopInfoChanges()

            // 通常起動の場合のみ再認証・インフォメーション表示を行う
            if(startState == RootActivity.LaunchMode.normalStart) {
                if (!getDidShowReauthAlert(getRootActivity())) {
                    // Used when the reauth alert has never been shown. The biometric notice is
                    // deferred to the didReauthSucceeded callback, and it also requires biometrics
                    // off, the alert not yet shown, and fingerprint hardware available.
                    BankReauthHelper.startReauth(fetchCertificate = true, didReauthSucceeded = {

                        if (!getBiometricsEnable(getRootActivity()) && !getDidShowBiometricAlert(getRootActivity())) {
                            // 生体認証の設定を促すインフォメーションを表示する
                            if (BiometricHelper.isFingerprintAvailable()) {
                                getRootActivity().showPendingNotice()
                            }
                        }
                    })
                } else {
                    // Same notice condition as inside the reauth callback, applied directly when
                    // the reauth alert was already shown.
                    if (!getBiometricsEnable(getRootActivity()) && !getDidShowBiometricAlert(getRootActivity())) {
                        // 生体認証の設定を促すインフォメーションを表示する
                        if (BiometricHelper.isFingerprintAvailable()) {
                            getRootActivity().showPendingNotice()
                        }
                    }
                }
            }
        }
    }

    /**
     * 引数を読み出す
     */
    private fun readArguments() {
        // Runs only when arguments exist; otherwise the field defaults stay.
        arguments?.let {
            screenIndex = it.getSerializable(ArgumentKey.screenIndex.key) as ScreenIndex
            childArgument = it.getSerializable(ArgumentKey.childArgment.key)
        }
    }

    /**
     * 現在表示されているコンテンツFragmentを取得する
     */
    private fun currentContentFragment(): app.home.HomeFragment? {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
        // as? yields null when the container holds another fragment type or nothing, which makes
        // navigateTo do nothing.
        return fragment as? app.home.HomeFragment
    }

    /**
     * ログアウトの問い合わせ
     */
    private fun confirmLogout() {
        val dialog = CustomAlertDialog()
        dialog.msg = getString2(R.string.msg801)
        dialog.cancelText = getString2(R.string.msg002)
        dialog.okText = getString2(R.string.msg003)
        dialog.onOkClickListener = DialogInterface.OnClickListener { _, _ ->
            val disposable = ApiService.logout()
                .withLoadingView()
                .subscribe({
                    // Resets the launcher icon badge count to zero.
                    ShortcutBadger.applyCount(getRootActivity(), 0)

                    // An existing mode is kept; otherwise it is marked normalStart. That way the
                    // next HomeFragment creation runs the full start sequence instead of
                    // defaulting to notStart.
                    RootActivity.launchMode = RootActivity.launchMode ?: RootActivity.LaunchMode.normalStart

                    // 通知を破棄する
                    val notificationID = 0  // 通知IDは0固定
                    val notificationManager = getRootActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Only the notification with ID 0 is cancelled.
                    notificationManager.cancel(notificationID)

                    getRootActivity().setRootContainer(StartFragment())
                }, {
                })

            disposables.add(disposable)
        }
        dialog.present()
    }

    /**
     * 指定した画面に遷移する
     */
    private fun navigateTo(menu: Menu) {
        currentContentFragment()?.selectMenuItem(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<NavigationView>(R.id.main_menu)?.apply {
            setNavigationItemSelectedListener(navigationListener)
            itemIconTintList = null // アイコンは元の色のまま表示する
        }
        view.findViewById<Toolbar>(R.id.main_navigation_toolbar)?.also {
            // activityにtoolbarをセット
            getRootActivity().setSupportActionBar(it)

            val toggle =
                ActionBarDrawerToggle(getRootActivity(), view.findViewById<DrawerLayout>(R.id.main_fragment), it, R.string.open, R.string.close)
            view.findViewById<DrawerLayout>(R.id.main_fragment)?.addDrawerListener(toggle)
            toggle.syncState()
        }

        readArguments()

        // A pending deep link takes precedence, and in that case this method places no content
        // fragment.
        if(getRootActivity().hasDeepLinkParam) {
            getRootActivity().tryOpenDeepLink()
        } else {
            // commitAllowingStateLoss lets the replace proceed even after state has been saved,
            // though the transaction may then be lost on restore.
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, app.home.HomeFragment().withArguments(
                    app.home.HomeFragment.Argument(screenIndex, childArgument)))
                .commitAllowingStateLoss()
        }
    }

    fun updateInformationBadge(number: Int) {
        // Looks the menu up through the activity rather than this fragment's view, and returns
        // silently if it is missing.
        val nav = getRootActivity().findViewById<NavigationView>(R.id.main_menu)
        val menu: android.view.Menu = nav?.menu ?: return


        // Any positive count selects the badge icon, while zero or negative selects the plain one.
        // For example, 3 shows the badge and 0 shows item_information_active.
        if(0 < number) {
            menu.findItem(R.id.home_menu_information).setIcon(R.mipmap.item_information_badge)
        } else {
            menu.findItem(R.id.home_menu_information).setIcon(R.mipmap.item_information_active)
        }
    }

    /**
     * Reports false after closing an open drawer. It reports true when the drawer is closed or no
     * view exists yet.
     */
    override fun check(): Boolean {
        view?.findViewById<DrawerLayout>(R.id.main_fragment)?.let {
            if(it.isDrawerOpen(Gravity.START)) {
                // DrawerLayoutが開いていれば閉じる
                it.closeDrawer(Gravity.START)
                return false
            }
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Activityで保持している値をrootFragmentで使い、初期化する
        RootActivity.launchMode = RootActivity.launchMode ?: RootActivity.LaunchMode.notStart
        // Runs before the layout is inflated, so the start sequence uses only the activity and
        // never this fragment's view.
        handleStartState()

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.main_fragment, container, false)
    }
}
