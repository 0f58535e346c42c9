/*
 * Runs the screen shown before an account is opened. Tapping the open button first does a forced
 * direct-bank fetch, and only a no_bank_account error lets it go on. It then profiles the device,
 * sends the session ID, fetches a one-time code and shows that code in a web sheet. When the sheet
 * closes, a second direct-bank fetch runs; on success it sets the first-login launch mode, resets
 * the lock attempt count and presents the home screen. All Rx subscriptions share one
 * CompositeDisposable, and the retry counter is shared by the button handler and the retry alert.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.webview.WebViewFragment
import app.context.getColor
import app.context.getRootActivity
import app.context.localizable as getString2
import app.home2.HomeFragment
import app.payment.setting.PaymentSettingWebFragment
import app.profile.change.ChangeProfileFragment
import app.util.getIsMadotabUser
import app.util.setLockRemainNumber
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.present as presentFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.application.showPendingNotice
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.dalsaLio.UpdateDalsaLioInfoRequest
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemOnetimeCodeResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.DirectBankResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.DalsaLioProfiler

/**
 * 口座開設前案内画面
 */
class OpenAccountFragment : Fragment(), ConditionCheck{

    //region Variables

    /** 購読対象 */
    private val disposeBag = CompositeDisposable()

    /** DalsaLio プロファイリングの失敗リトライ回数 */
    private var tmxProfilingRetryCount = 1

    //endregion

    //region Business Logics
    private fun checkToken(completion: (() -> Unit)?) {
        // Only an error whose error_parameter equals no_bank_account calls completion. A success,
        // any other error or a non-BankPayErrorResponse failure leaves it uncalled, so neither the
        // open flow nor the profile change starts.
        val disposable = ApiService
            .getDirectBank(force = true)
            .withLoadingView()
            .subscribe({
                // 口座未登録の場合は必ずエラーとなるため、成功時の処理はない
            }, {
                (it as? BankPayErrorResponse)?.error_parameter?.apply {
                    if (this == BankPay.Error.no_bank_account.rawValue) {
                        completion?.invoke()
                    }
                }
            })
        // Kept in disposeBag so the request is dropped when onDestroyView clears the bag.
        disposable.addTo(disposeBag)
    }

    private fun startDirectBank() {
        // Runs when the sheet has closed, so the request follows it; this screen stays.
        requestDirectBank()
    }

    //endregion

    //region Events and Handlers

    /** ビューの初期設定 */
    private fun setupViews(){

        // 口座開設ボタンの色
        view?.findViewById<LeafButton>(R.id.openAccountButton)?.let {
            // Uses kelleyGreen, the same colour passed to the profile link below.
            it.setBackgroundColor(getColor(R.color.kelleyGreen))
        }
        // 口座開設ボタン押下
        view?.findViewById<LeafButton>(R.id.openAccountButton)
            ?.throttleClicks()
            ?.subscribe {
                // Reset on every tap so each attempt starts with one credit. The first
                // profileDevice call then gets true, even if earlier retries had pushed the
                // counter to zero or below.
                tmxProfilingRetryCount = 1
                // DalsaLio profiling starts only when checkToken reports that no bank account
                // is registered.
                checkToken { runDalsaLioProfiling() }
            }?.addTo(disposeBag)

        // プロフィール変更ボタン
        view?.findViewById<LinkTextView>(R.id.ChangeProfileLinkText)?.let {
            // The trailing lambda runs when the link is tapped.
            it.configure(
                getString2(R.string.msg242),
                getString2(R.string.msg355),
                getColor(R.color.kelleyGreen),
                colorTarget = LinkTextView.TargetMode.TargetOnly.value) {
                // The profile change is gated like the open button: ChangeProfileFragment is
                // pushed only after the check reports no bank account.
                checkToken {
                    val bundle = Bundle()
                    bundle.putSerializable("fromPage", ChangeProfileFragment.FromPage.OpenAccountFragment)
                    val fragment: Fragment = ChangeProfileFragment()
                    fragment.arguments = bundle
                    getRootActivity().pushFragment(fragment, R.anim.slide_in_bottom, R.anim.slide_out_top)
                }
            }
        }

        // Help 画面
        view?.findViewById<Toolbar>(R.id.account_open_account_navigation_toolbar)?.let {
            // The menu is shared with the payment settings web view toolbar; this screen handles
            // only R.id.help.
            it.inflateMenu(R.menu.payment_setting_webview_toolbar_menu)
            it.setOnMenuItemClickListener { item -> onToolbarMenuItemClick(item) }
        }
    }

    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.help -> {
                WebViewFragment().apply {
                    url = ContentsUrl.helpList.rawValue
                    // The help web view is limited to the FAQ and jp domain constants.
                    allowedDomains = listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
                    isReloadable = true
                    title = getString2(R.string.msg048)
                }.also {
                    getRootActivity().pushFragment(it, R.anim.slide_in_bottom, R.anim.slide_out_top)
                }
            }
        }
        // Returns false for every item, including help after its page is pushed.
        return false
    }

    /**
     * The code reaches PaymentSettingWebFragment in its arguments under the key onetimeCode. The
     * flow only goes on through the dismiss callback, so nothing after the sheet runs until it
     * closes.
     */
    private fun showOnetimeCodeSheet(onetimeCode: String) {
        Bundle().apply {
            putString("onetimeCode", onetimeCode)
        }.let {
            PaymentSettingWebFragment().apply {
                arguments = it
                setDismissCallback { startDirectBank() }
            }
        }.let {
            // The exit animation is 0, unlike the other pushes here, which use slide_out_top.
            getRootActivity().pushFragment(it, R.anim.slide_in_bottom, 0)
        }
    }
    /**
     * Unlike checkToken this fetch is not forced. Success completes the flow and goes to home,
     * while an error only shows an alert.
     */
    private fun requestDirectBank() {
        ApiService.getDirectBank()
            .withLoadingView()
            .subscribe(
                { onDirectBankSuccess(it) },
                { onDirectBankError(it) }
            ).addTo(disposeBag)
    }


    /**
     * Alerts only for a BankPayErrorResponse that carries a detail message; any other failure
     * shows nothing.
     */
    private fun onDirectBankError(e: Throwable) {
        if (e is BankPayErrorResponse) {
            val message = e.error_detail_message

            if (message != null) {
                getRootActivity().showAlert(message = message)
            }
        }
    }
    /**
     * The response body is not read; reaching success is enough to finish the flow.
     */
    private fun onDirectBankSuccess(response: DirectBankResponse) {

        getRootActivity().showAlert(
            title = getString2(R.string.msg317),
            message = getString2(R.string.msg806),
            secondaryAction = {
                getRootActivity().showPendingNotice()
            }
        )

        // 初回ログインモード
        RootActivity.accessor.launchMode = RootActivity.LaunchMode.firstLogin

        // 認証試行回数リセット
        setLockRemainNumber(KeystoreCrypto(), Constants.lockAttemptMaxNumber)

        // ホーム画面遷移
        transitionHome()
    }

    private fun runDalsaLioProfiling() {
        // Example: a tap sets the count to 1, so profileDevice(true) is called. If no session ID
        // comes back and the alert's secondary action is chosen, the count becomes 0 and the retry
        // calls profileDevice(false). A further retry makes it -1, which still gives false.
        DalsaLioProfiler.profileDevice(tmxProfilingRetryCount > 0).flatMap {

            val sessionId = it.sessionId
            if (sessionId != null) {
                ApiService.updateDalsaLioInfo(
                    UpdateDalsaLioInfoRequest.PolicyType.AccountRegistration,
                    sessionId
                )
            } else {
                // The alert offers cancel. Its secondary action lowers the counter and reruns the
                // whole chain, including a new loading view.
                getRootActivity().showAlert(message = getString2(R.string.msg601), showCancel = true,
                    secondaryAction = {
                        tmxProfilingRetryCount -= 1
                        runDalsaLioProfiling()
                    })
                // 処理を一旦終えるため null を返す
                null
            }

        }.withLoadingView()
            .subscribe(
                {
                    // The VoidResponse only marks that updateDalsaLioInfo succeeded;
                    // fetchOnetimeCode ignores its argument.
                    fetchOnetimeCode(it)
                },
                {
                    onDalsaLioError(it)
                }
            ).addTo(disposeBag)
    }

    private fun fetchOnetimeCode(response: VoidResponse) {
        // This request has no loading view, unlike the other requests on this screen.
        ApiService.getSystemOnetimeCode()
            .subscribe(
                { onOnetimeCodeSuccess(it) },
                { onOnetimeCodeError(it) }
            ).addTo(disposeBag)
    }

    private fun onOnetimeCodeSuccess(response: SystemOnetimeCodeResponse) {
        showOnetimeCodeSheet(response.data.onetime_code)
    }

    /**
     * Shows the error enum's rawValue as the message, not error_detail_message as the other
     * handlers do.
     */
    private fun onOnetimeCodeError(e: Throwable) {
        if (e is BankPayErrorResponse) {
            e.error?.let {
                getRootActivity().showAlert(message = it.rawValue)
            }
        }
    }

    /**
     * Same handling as onDirectBankError: only a BankPayErrorResponse with a detail message is
     * shown.
     */
    private fun onDalsaLioError(e: Throwable) {
        if (e is BankPayErrorResponse) {
            val message = e.error_detail_message

            if (message != null) {
                getRootActivity().showAlert(message = message)
            }
        }
    }

    private fun transitionHome() {
        // Uses present, not the pushFragment used for the other screens opened here.
        getRootActivity().presentFragment(HomeFragment())
    }

    //endregion

    override fun onDestroyView() {
        super.onDestroyView()
        // The bag is cleared, not disposed, so it stays usable if the view is created again,
        // because the fragment and its fields outlive the view.
        disposeBag.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Logs the screen view, then sets the profile link's visibility from getIsMadotabUser.
        // setupViews still wires the link when it is hidden. Last, the soft keyboard is hidden
        // using this view's window token.
        super.onViewCreated(view, savedInstanceState)


        AnalyticsTracker.logScreenView(PageName.openAccount.rawValue)

        // プロフィール変更ボタン表示
        if(getIsMadotabUser(getRootActivity())){
            // マドタブユーザーは非表示
            view.findViewById<LinkTextView>(R.id.ChangeProfileLinkText)?.visibility = View.GONE
        }else {
            // 通常は表示
            view.findViewById<LinkTextView>(R.id.ChangeProfileLinkText)?.visibility = View.VISIBLE
        }

        // ビューの設定
        setupViews()

        // キーボード非表示
        (getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.account_open_account_fragment, container, false)
    }

    /**
     * Always answers false for ConditionCheck.
     */
    override fun check(): Boolean {
        return false
    }

}
