/*
 * Hosts the app's root screen and decides at launch whether to open a deep-linked destination
 * directly or run the splash startup steps through SplashNavigator. A deep link's value is the
 * text after "param=" in the intent data. It is stored in deepLinkParam and consumed once by
 * tryOpenDeepLink, and only while a user token exists. onCreate, onNewIntent and onResume all feed
 * that path. Push notifications arriving through onNewIntent are routed by type instead.
 */
package jp.pellazo.jp_bank.YuchoPayapp.application

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import com.dalsalio.TrustDefender.TMXProfiling
import app.base.ConditionCheck
import app.base.TouchBlockingFragment
import app.base.executeAll
import app.context.rootContext as rootActivity
import app.context.supportFragmentManager as rootSupportFragmentManager
import app.crash.CrashHandler
import app.home.HomeFragment
import app.home2.HomeFragment as MainFragment
import app.qrcode.pay.QrPaymentConfirmFragment
import app.qrpayment.read.InstanceHolder
import app.util.getFidoAuthenticationParameters
import app.util.getUsrToken
import jp.iridge.popinfo.sdk.Popinfo
import jp.iridge.popinfo.sdk.PopinfoSettingUtils
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.startup.StartupNoOp
import jp.pellazo.jp_bank.YuchoPayapp.application.startup.StartupRouter
import jp.pellazo.jp_bank.YuchoPayapp.models.push.DioraPushType
import jp.pellazo.jp_bank.YuchoPayapp.models.push.NotificationModel
import jp.pellazo.jp_bank.YuchoPayapp.models.push.create
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankReauthHelper
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager
import jp.pellazo.jp_bank.YuchoPayapp.utils.DalsaLioProfiler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RootActivity : AppCompatActivity() {
    /**
     * Records how the app was opened; the companion's launchMode holds the current value shared by
     * every instance.
     */
    enum class LaunchMode(private val text: String) {
        normalStart("normalStart"),
        pushStart("pushStart"),
        directLinkStart("directLinkStart"),
        firstLogin("firstLogin"),
        notStart("notStart")
    }

    /**
     * init stores each new instance, so getActivity returns the most recently constructed one and
     * throws through !! if none exists yet; isActive tells which case applies.
     */
    companion object accessor {
        private var instance: RootActivity? = null

        fun getActivity(): RootActivity {
            return instance!!
        }

        fun isActive(): Boolean {
            return instance != null
        }

        fun current(): RootActivity = getActivity()

        var isResumed = false
            private set

        var launchMode: LaunchMode? = LaunchMode.normalStart
    }

    private val splashNavigator = SplashNavigator()

    var isPaused = false

    var isNavigated = false

    var needLoadingContinue = false

    /**
     * Backing flag for touchBlocked, read by dispatchTouchEvent on every touch.
     */
    private var isInTransition = false
    /**
     * Matched in onRequestPermissionsResult after masking; permissionRequestCodeValue exposes it
     * so callers request with a code this activity recognises.
     */
    private val permissionRequestCode = 1
    private val otherRequestCode = 2
    private val reservedCodeLow = 1000
    private val reservedCodeHigh = 2000

    val permissionRequestCodeValue get() = permissionRequestCode

    val otherRequestCodeValue get() = otherRequestCode

    init {
        instance = this
    }

    val hasDeepLinkParam: Boolean
        get() = deepLinkParam != null

    //ディープリンク格納変数
    private var deepLinkParam: String? = null

    /**
     * Counts as logged in whenever the keystore yields a user token; every deep-link attempt is
     * gated on this.
     */
    val hasActiveSession: Boolean
        get() = KeystoreCrypto().getUsrToken() != null

    var touchBlocked: Boolean
        get() = isInTransition
        set(status) {
        isInTransition = status
    }

    /**
     * Keeps whatever follows the last "param=" in the data string, so "x?param=fido" stores
     * "fido". Data without "param=" splits into one piece, and a null data string returns at once;
     * both leave any earlier value untouched.
     */
    private fun parseDeepLinkParam(intent: Intent) {
        val urlParams = intent.dataString?.split("param=") ?: return
        if (urlParams.count() == 1) {
            return
        }

        deepLinkParam = urlParams.lastOrNull()
    }

    //ディープリンクであるかのチェックと起動・実行処理
    fun tryOpenDeepLink() {
        // The parameter is cleared before acting so the link is handled once, even though
        // onCreate, onNewIntent and onResume may each call this.
        deepLinkParam?.let { param ->
            deepLinkParam = null
            launchMode = LaunchMode.directLinkStart
            when (param) {
                "fido" -> {
                    // "fido" opens HomeFragment on its configuration screen in the main container,
                    // but only when the stored FIDO parameters carry a non-zero reception number;
                    // otherwise the link is dropped.
                    if (getFidoAuthenticationParameters().receptionNumber != 0L) {
                        GlobalScope.launch(Dispatchers.Main) {
                            isNavigated = true
                            // removeContainers runs before the replacement, and commitNow applies
                            // it immediately instead of queueing it.
                            rootActivity.removeContainers()
                            rootSupportFragmentManager.beginTransaction()
                                .replace(
                                    R.id.main_container,
                                    HomeFragment().withArguments(
                                        HomeFragment.Argument(
                                            HomeFragment.ScreenIndex.configuration,
                                            null
                                        )
                                    )
                                )
                                .commitNow()
                        }
                    }
                }
                else -> {
                    // Any other value becomes the QrPaymentConfirmFragment argument. It is shown
                    // only from the callback startReauth invokes, and commitAllowingStateLoss lets
                    // that late transaction proceed after state is saved.
                    BankReauthHelper.startReauth {
                        GlobalScope.launch(Dispatchers.Main) {
                            supportFragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(
                                    R.id.root_container,
                                    QrPaymentConfirmFragment().withArgument(
                                        QrPaymentConfirmFragment.Argument(
                                            param
                                        )
                                    )
                                )
                                .commitAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    /**
     * An intent that does not build a NotificationModel is treated as a possible deep link.
     * Without a session the parameter is kept, not opened.
     */
    fun handleNotificationIntent(intent: Intent) {
        val notificationModel = NotificationModel.create(intent)
        if (notificationModel == null) {
            parseDeepLinkParam(intent)
            if (hasActiveSession) {
                tryOpenDeepLink()
            }
            return
        }

        // Only these four push types reach transitionNotificationResult; every other type is
        // ignored.
        when (notificationModel.dioraPushType) {
            DioraPushType.canceledForPay,
            DioraPushType.simpleNotify,
            DioraPushType.notice,
            DioraPushType.cpmResult -> transitionNotificationResult(notificationModel)
            else -> {/* no-op */}
        }
    }

    /**
     * Returning false without calling super means no view receives the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (isInTransition) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Walks fragments from the top down. A TouchBlockingFragment is asked through the last screen
     * inside its NavHostFragment, and any ConditionCheck fragment is asked directly. The first
     * check() returning false cancels the back press, while null or true lets the walk continue.
     */
    override fun onBackPressed() {
        supportFragmentManager.fragments.reversed().forEach {
            (it as? TouchBlockingFragment)?.let {
                val fragment = it.childFragmentManager.fragments.lastOrNull() as? NavHostFragment
                val screenCheck = fragment?.childFragmentManager?.fragments?.lastOrNull() as? ConditionCheck
                if (screenCheck?.check() == false) {
                    return
                }
            }
            if ((it as? ConditionCheck)?.check() == false) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * executeAll runs StartupRouter, built from the three SplashNavigator actions, followed by
     * StartupNoOp, once the splash hands control back.
     */
    private fun showSplash() {
        val startupSteps = listOf(
            StartupRouter(
                splashNavigator.getServiceGuideAction(),
                splashNavigator.getLoginAction(),
                splashNavigator.getLaunchAction()
            ),
            StartupNoOp()
        )
        splashNavigator.showSplash {
            executeAll(startupSteps)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        DalsaLioProfiler.init2()
        RemoteConfigManager.setUp()

        setContentView(R.layout.root_activity)

        CrashHandler.install()
        sendPendingCrashReport()
        parseDeepLinkParam(intent)
        // With a session and a stored parameter, the splash is skipped: the link is tried, the
        // theme and background are applied directly, and MainFragment becomes the root. Otherwise
        // the splash starts after 300 ms.
        if (hasActiveSession && hasDeepLinkParam) {
            launchMode = LaunchMode.directLinkStart
            tryOpenDeepLink()
            rootActivity.setTheme(R.style.AppTheme)
            rootActivity.startActivity(Intent(rootActivity, RootActivity::class.java))
            GlobalScope.launch(Dispatchers.Main) {
                rootActivity.window.setBackgroundDrawableResource(R.drawable.background_root)
            }
            rootActivity.setRootContainer(MainFragment())
        } else {
            Handler()
                .postDelayed({
                    showSplash()
                }, 300)
        }

        //ポップアップ 起動・表示ポップアップ制御設定
        Popinfo.start(rootActivity)
        PopinfoSettingUtils.setPopupEnabled(rootActivity, false)
        //ポップアップ 以上
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val intent = intent ?: return
        handleNotificationIntent(intent)
    }

    /**
     * onPauseのタイミングで画面を覆い隠すViewを追加する。
     * onResumeのタイミングで画面を覆い隠すViewは削除する。
     */
    override fun onPause() {
        super.onPause()
        RootActivity.isResumed = false

        // A full-size kelleyGreen view covers the DrawerLayout while paused; its R.id.protect_view
        // id is how onResume finds and removes it.
        val blockingHierarchyView = View(this).apply {
            id = R.id.protect_view
            layoutParams = LinearLayout.`LayoutParams`(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.`LayoutParams`.MATCH_PARENT
            )
            setBackgroundColor(ContextCompat.getColor(this@RootActivity, R.color.kelleyGreen))
        }
        rootActivity.findViewById<DrawerLayout>(R.id.root_activity).addView(blockingHierarchyView)
    }

    /**
     * アプリ権限チェック時のコールバック
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Masking keeps the low 16 bits, so 0x10001 and 0xffff gives 1 and still matches
        // permissionRequestCode.
        when (requestCode.and(0xffff)) {
            permissionRequestCode -> {
                InstanceHolder.getInstance().registerResends()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false

        // refreshFragments runs only when fetchConfig invokes this callback.
        RemoteConfigManager.fetchConfig {
            refreshFragments()
        }

        RootActivity.isResumed = true

        //画面を覆い隠していたViewを削除する
        val blockingHierarchyView = findViewById<View>(R.id.protect_view)
        val group = rootActivity.findViewById<DrawerLayout>(R.id.root_activity)
        group.removeView(blockingHierarchyView)

        // Pending deep links and the point-status request run only for a logged-in user, and the
        // request also needs the remote flag to be true.
        if (hasActiveSession) {
            tryOpenDeepLink()

            //マイナポイント手続き判定
            val isVisible = RemoteConfigManager.getBoolean(
                RemoteConfigManager.RemoteConfigBoolean.IsMyNumberPointPromotionVisible
            )

            if (isVisible) {
                getMyNumberPointStatus()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The profiling SDK's location services are paused while the window lacks focus and
        // resumed when it regains it.
        TMXProfiling.getInstance().pauseLocationServices(!hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }
}
