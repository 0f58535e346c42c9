/*
 * Shows a payment code screen with three panels: a pre-code panel holding the point balance and a
 * use-points checkbox, a disabled panel driven by remote config, and a scroll area that holds a
 * freshly registered QR code and barcode. A tap on the pre-code panel goes through verifyPin,
 * which may push a PIN fragment, and then registerQrCode, which chains a point balance fetch,
 * usePoints and code registration through callbacks on the shared HomeViewModel. Once a code is
 * shown, the CountdownTimer in qrTimer counts down from expireSeconds and at zero rebuilds the
 * root container with HomeFragment. Window brightness is set to maximum while a code is displayed
 * and returned to the system value whenever the timer is paused or discarded. Click subscriptions
 * collect in one CompositeDisposable that is cleared in onDestroyView.
 */
package app.zalvetra

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.alert.SystemAnnounceAlertFragment
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.supportFragmentManager
import app.context.hideKeyboard
import app.context.rootContext as rootActivity
import app.countdown.CountdownTimer
import app.home2.HomeFragment
import jp.pellazo.jp_bank.YuchoPayapp.views.configuration.myNumberPointPaymentServiceId.MyNumberPointPaymentServiceIdDisplayFragment as MyNumberPointPaymentServiceIdFragment
import app.home.HomeFragment.ScreenIndex
import app.pin.PinFragment
import app.qrcode.QrPaymentFragment
import app.util.formatDuration
import app.util.getAuthForPublishCpmCode
import app.util.getMyNumberPointStatus
import app.util.getUsePointStatus
import app.util.separateCharsWithSpace
import app.util.setAuthForPublishCpmCode
import app.util.setUsePointStatus
import app.util.throttleClicks
import app.util.throttleFirst2
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.findTopFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemAnnounceModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankReauthHelper
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager.RemoteConfigBoolean
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager.RemoteConfigString
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ZalveTraFragment : Fragment() {
    /**
     * Obtained from rootActivity's ViewModelProvider, so this HomeViewModel and its result and
     * error fields are shared with anything else using the same activity scope. Every callback
     * below reads its outcome from those fields rather than from callback arguments.
     */
    private val viewModel: HomeViewModel =
        ViewModelProvider(rootActivity).get(HomeViewModel::class.java)
    /**
     * Starting value for each countdown. It is reset to 300 before every new code is displayed and
     * handed to CountdownTimer, so formatDuration(300) is the first text shown.
     */
    private var expireSeconds = 300
    /**
     * Null whenever no code is on screen; the lifecycle hooks call it through ?., so pause, resume
     * and reset do nothing until startExpireCountdown assigns a timer.
     */
    private var qrTimer: CountdownTimer? = null
    /**
     * Collects click subscriptions from bindQrViews, registerQrCode, showSystemAnnounce and
     * updatePromotionBanner; all of them are disposed together in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    // パスワードが必要な場合はパスワード入力ダイアログを表示し、不要ならQRコードを登録する
    private fun verifyPin(needPin: Boolean) {
        // The whole flow runs inside the block passed to BankReauthHelper.execute, so neither the
        // PIN sheet nor the registration starts until that helper invokes it.
        BankReauthHelper.execute {
            if (needPin) {
                val pinFragment = PinFragment()
                // The PIN fragment slides in from the bottom over this screen, and both callbacks
                // remove the same instance with a bottom slide-out, whether or not a code gets
                // registered.
                rootActivity.setContainerOnMe(
                    pinFragment.withArgs(
                        PinFragment.Args(
                            didComplete = {
                                if (!RemoteConfigManager.getBoolean(RemoteConfigBoolean.IsPaymentDisabled)) {
                                    // it is the Pair delivered by PinFragment, and registerQrCode
                                    // sends only its second element as the PIN. setQrImage stays
                                    // at its default of true, which later makes the reload button
                                    // open the PIN sheet again.
                                    registerQrCode(it)
                                }
                                rootActivity.removeContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom)
                            },
                            didClose = {
                                rootActivity.removeContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom)
                            },
                            hasCloseButton = true,
                            isAuth = false
                        )
                    ),
                    R.anim.slide_in_bottom,
                    0
                )
            } else if (!RemoteConfigManager.getBoolean(RemoteConfigBoolean.IsPaymentDisabled)) {
                // Without a PIN the flow passes setQrImage=false. That skips the placeholder
                // branch in registerQrCode and makes the reload button call registerQrCode
                // directly instead of reopening the PIN sheet.
                registerQrCode(null, false)
            }
        }
    }

    /**
     * Hides the announcement, promotion and pre-code panels and reveals the scroll area holding
     * the code. Its only caller runs after a registration result has arrived.
     */
    private fun showQrLayout() {
        view?.findViewById<ConstraintLayout>(R.id.system_information_group)?.visibility =
            View.GONE
        view?.findViewById<ConstraintLayout>(R.id.myna_promotion_group)?.visibility =
            View.GONE
        view?.findViewById<ConstraintLayout>(R.id.constraintLayoutPreqr)?.visibility =
            View.GONE
        view?.findViewById<ScrollView>(R.id.ScrollLayoutQr)?.visibility =
            View.VISIBLE
    }

    /**
     * Chains three requests through nested callbacks: the point balance, then usePoints with
     * either the whole balance or 0, depending on the stored use-point flag, then code
     * registration with the optional PIN. Balance and usePoints errors show an alert whose action
     * rebuilds the root with HomeFragment on the qrShow index.
     */
    @SuppressLint("SetTextI18n")
    private fun registerQrCode(pin: Pair<Boolean, String>? = null, setQrImage: Boolean = true) {
        // Dismisses any keyboard left over from PIN entry before the requests start.
        hideKeyboard(rootActivity)
        viewModel.fetchPointBalance {
            viewModel.pointBalanceResult?.let {
                // String.format with %,d groups thousands in the default locale, so a total of
                // 12345 appears as 12,345 inside msg1109.
                view?.findViewById<TextView>(R.id.possession_point_label)?.text =
                    getFormattedString(R.string.msg1109, String.format("%,d", it.point_balance_total))
                // The reload handler re-fetches only the balance label, with the loading variant,
                // and leaves the displayed code untouched.
                view?.findViewById<ImageButton>(R.id.possession_point_reload)?.let { b ->
                    b.throttleClicks().subscribe {
                        view?.findViewById<TextView>(R.id.possession_point_label)
                            ?.let { reloadPossessionPoint(it) }
                    }.addTo(disposables)
                }
                // Example: with the flag on and a balance of 800, usePoints(800) is sent; with the
                // flag off, usePoints(0) is sent. Either way the server gets an explicit amount
                // before the code is registered.
                val usePoint =
                    if (getUsePointStatus(rootActivity)) it.point_balance_total else 0
                viewModel.usePoints(usePoint) {
                    // Registration continues only when usePoints produced a result; otherwise only
                    // the error branch below can act.
                    if (viewModel.usePointsResult != null) {
                        // When setQrImage is true and no PIN was given, both code images get the
                        // placeholder image and the chain stops here without registering.
                        if (setQrImage && pin == null) {
                            view?.findViewById<GlideImageView>(R.id.imageViewQr)?.setImageResource(
                                R.mipmap.item_no_image
                            )
                            view?.findViewById<GlideImageView>(R.id.imageViewQrBarcode)?.setImageResource(
                                R.mipmap.item_no_image
                            )
                            return@usePoints
                        }
                        // Only the PIN string from the pair is sent; null requests registration
                        // without a PIN.
                        viewModel.registerQrCode(pin?.second) {
                            viewModel.qrCodeRegisterResult?.let {
                                // The UI work is posted to Dispatchers.Main so that the view
                                // updates run on the main thread.
                                GlobalScope.launch(Dispatchers.Main) {
                                    // Skips rendering when the view is gone or the fragment is no
                                    // longer the visible page, because the result can arrive after
                                    // the user has left.
                                    if (view == null || !userVisibleHint) return@launch
                                    //二次元码/条形码
                                    showQrLayout()
                                    // The view model builds the QR bitmap from the qr_code text
                                    // with size 500, and builds the barcode from bar_code at 700
                                    // by 140.
                                    view?.findViewById<GlideImageView>(R.id.imageViewQr)
                                        ?.setImageBitmap(viewModel.createQrCodeBitmap(it.qr_code, 500))
                                    view?.findViewById<GlideImageView>(R.id.imageViewQrMark)?.visibility =
                                        View.VISIBLE
                                    view?.findViewById<GlideImageView>(R.id.imageViewQrBarcode)?.setImageBitmap(
                                        viewModel.createBarcodeBitmap(it.bar_code, 700, 140)
                                    )
                                    view?.findViewById<TextView>(R.id.textViewQrBarcodeNumber)?.text =
                                        it.bar_code.separateCharsWithSpace()

                                    //使う/Mポイントを使う
                                    val ivUseMMarkCheck =
                                        view?.findViewById<GlideImageView>(R.id.use_mynupoint_check)
                                    // The checkbox image mirrors the stored use-point flag at the
                                    // moment the code is rendered.
                                    ivUseMMarkCheck?.let { image ->
                                        image.setGlideImageLocal(
                                            if (getUsePointStatus(
                                                    rootActivity
                                                )
                                            ) R.mipmap.item_checkbox_on_black else R.mipmap.item_checkbox_off_black
                                        )
                                        view?.findViewById<ConstraintLayout>(R.id.use_mynupoint_group)
                                            ?.let {
                                                // Tapping this group goes through toggleUsePoints,
                                                // which updates the server before flipping the
                                                // stored flag. The pre-code checkbox instead flips
                                                // the flag locally.
                                                it.throttleClicks().subscribe {
                                                    toggleUsePoints(image)
                                                }
                                            }?.addTo(disposables)
                                    }
                                    //QR码有效期倒数
                                    //300秒的倒数指定
                                    expireSeconds = 300
                                    // startExpireCountdown only creates a new timer and replaces
                                    // the old one, so start has to follow it for the countdown to
                                    // run.
                                    startExpireCountdown()
                                    qrTimer?.start()
                                    //屏幕亮度设定到最大亮度
                                    setBrightnessMax()
                                    //画面：QRコード再取得ボタン
                                    view?.findViewById<ImageButton>(R.id.imageButtonQrExpireReload)
                                        ?.let {
                                            // setQrImage is forwarded as needPin. After a
                                            // PIN-based registration it is true and the reload
                                            // opens the PIN sheet; after verifyPin(false) it is
                                            // false and the code is re-registered directly.
                                            RxView.clicks(it).throttleFirst2().subscribe {
                                                onExpireReload(setQrImage)
                                            }.addTo(disposables)
                                        }
                                }
                            }

                            // This branch fires once per stored auth flag. The flag is set to true
                            // before verifyPin(true), so later taps on the pre-code panel go
                            // straight to the PIN sheet, and a repeat of this error does nothing
                            // here.
                            viewModel.qrCodeRegisterError?.let {
                                if (it.error_parameter == "pin" && it.error == BankPay.Error.invalid_parameter
                                    && !getAuthForPublishCpmCode(
                                        rootActivity
                                    )
                                ) {
                                    //パスワード入力ダイアログを表示
                                    setAuthForPublishCpmCode(rootActivity, true)
                                    verifyPin(true)
                                }
                            }
                        }
                    }
                    // A usePoints failure shows the server's detail message, and dismissing the
                    // alert rebuilds the root container, leaving this screen.
                    viewModel.usePointsError?.let {
                        rootActivity.showAlert(
                            message = it.error_detail_message
                        ) {
                            rootActivity.setRootContainer(
                                HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.qrShow)),
                                R.anim.slide_in_right, R.anim.slide_out_left
                            )
                        }
                    }
                }
            }
            // A balance failure is handled the same way: an alert whose action returns to
            // HomeFragment on the qrShow index.
            viewModel.pointBalanceError?.let {
                rootActivity.showAlert(message = it.error_detail_message) {
                    rootActivity.setRootContainer(
                        HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.qrShow)),
                        R.anim.slide_in_right, R.anim.slide_out_left
                    )
                }
            }
        }
    }

    // 画面パスワード入力ダイアログ
    @Suppress("NAME_SHADOWING")
    private fun showPinDialog() {
        // Used by the reload button after a PIN-based code. Completing registers a new code with
        // the entered PIN, while closing resumes the paused countdown and restores maximum
        // brightness in the resume callback.
        val pinFragment = PinFragment()
        rootActivity.setContainerOnMe(
            pinFragment.withArgs(
                PinFragment.Args(
                    didComplete = {
                        registerQrCode(it)
                        rootActivity.removeContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom)
                    },
                    didClose = {
                        rootActivity.removeContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom)
                        //QR码有效期倒数再开始
                        qrTimer?.resume {
                            setBrightnessMax()
                        }
                    },
                    hasCloseButton = true,
                    isAuth = false
                )
            ),
            R.anim.slide_in_bottom,
            0
        )
    }

    /**
     * Re-fetches the balance through the loading variant of the request. Both reload buttons use
     * it, on the code panel and on the pre-code panel.
     */
    private fun reloadPossessionPoint(label: TextView) {
        viewModel.fetchPointBalanceWithLoading {
            viewModel.pointBalanceResult?.let {
                label.text = getFormattedString(R.string.msg1109, String.format("%,d", it.point_balance_total))
            } ?: kotlin.run {
                label.text = "- "
            }
            viewModel.pointBalanceError?.let {
                rootActivity.showAlert(message = it.error_detail_message)
            }
        }
    }

    // 最大の明るさにする
    private fun setBrightnessMax() {
        // The attributes object is changed and then assigned back, because the reassignment is
        // what makes the window apply the new brightness; 1F is full brightness.
        val lp: WindowManager.LayoutParams = rootActivity.window.attributes
        lp.screenBrightness = 1F
        rootActivity.window.attributes = lp
    }

    //有效期再读取或者过期，设定到普通亮度
    private fun setBrightnessNormal() {
        val lp: WindowManager.LayoutParams = rootActivity.window.attributes
        // 普通の明るさにする(システム設定に従う）
        lp.screenBrightness = -1F
        rootActivity.window.attributes = lp
    }

    //QRコード ＆ 可用ポイント画面の可用ポイントを再表示させる
    private fun refreshPointLabel(label: TextView) {
        // Same label update as reloadPossessionPoint but without the loading variant; bindQrViews
        // uses it to fill the pre-code balance.
        viewModel.fetchPointBalance {
            viewModel.pointBalanceResult?.let {
                label.text = getFormattedString(R.string.msg1109, String.format("%,d", it.point_balance_total))
            } ?: kotlin.run {
                label.text = "- "
            }

            viewModel.pointBalanceError?.let {
                rootActivity.showAlert(message = it.error_detail_message)
            }
        }
    }

    /**
     * Hides the panel when there is no announcement. When either the title or the content exists,
     * the panel is shown and made tappable, and each text view is hidden on its own when its part
     * is null. Example: a title with null content gives a visible panel, the title text and a
     * hidden content view.
     */
    private fun showSystemAnnounce() {
        val announce = viewModel.systemAnnounce
        // -システムお知らせ-
        val groupSystemAnnounce =
            view?.findViewById<ConstraintLayout>(R.id.system_information_group)
        if (announce == null) {
            groupSystemAnnounce?.visibility = View.GONE
            return
        }
        //システムお知らせ背景
        groupSystemAnnounce?.let {
            if (announce.title == null && announce.content == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                // A tap opens the full announcement in an alert fragment.
                it.throttleClicks().subscribe {
                    openSystemAnnounceAlert(announce)
                }.addTo(disposables)
            }
        }
        //システムお知らせ题名
        view?.findViewById<TextView>(R.id.system_information_title)?.let {
            if (announce.title == null) {
                it.visibility = View.GONE
            } else {
                it.text = announce.title
            }
        }
        //システムお知らせ内容
        view?.findViewById<TextView>(R.id.system_information_content)?.let {
            if (announce.content == null) {
                it.visibility = View.GONE
            } else {
                it.text = announce.content
            }
        }
    }

    /**
     * The alert fragment is pushed over this screen with both animations set to 0.
     */
    private fun openSystemAnnounceAlert(announce: SystemAnnounceModel) {
        rootActivity.setContainerOnMe(
            SystemAnnounceAlertFragment().setArgument(
                SystemAnnounceAlertFragment.Args(
                    title = announce.title, message = announce.content
                )
            ),
            0, 0
        )
    }

    /**
     * Resets the screen to the pre-code state, wires the pre-code checkbox and reload button, and
     * loads the balance label. It runs from onViewCreated and again each time the page becomes
     * visible.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindQrViews(view: View) {
        view.findViewById<ConstraintLayout>(R.id.constraintLayoutPreqr)?.let {
            it.visibility = View.VISIBLE
        }
        view.findViewById<ScrollView>(R.id.ScrollLayoutQr)?.visibility = View.GONE
        //QRコード表示前の画面をタップ
        view.findViewById<ConstraintLayout>(R.id.constraintLayoutPreqr)?.let {
            // The stored auth flag decides whether the PIN sheet appears; registerQrCode sets it
            // to true after a pin invalid_parameter error.
            RxView.clicks(it).throttleFirst2().subscribe {
                // 画面：RU・NUログインチェック
                val isNuRuAuth = getAuthForPublishCpmCode(rootActivity)
                // 画面：必要ならパスワード入力ダイアログを表示します。
                verifyPin(isNuRuAuth)
            }.addTo(disposables)
        }
        //使う/Mポイントを使う
        view.findViewById<GlideImageView>(R.id.use_mynupoint_check_preqr)?.let { imageView ->
            imageView.setImageResource(
                if (getUsePointStatus(rootActivity))
                    R.mipmap.item_checkbox_on_black else R.mipmap.item_checkbox_off_black
            )
            // This checkbox flips the stored flag locally through togglePointUsage; no request is
            // made until registration.
            view.findViewById<ConstraintLayout>(R.id.use_mynupoint_group_preqr)?.let { group ->
                group.throttleClicks().subscribe {
                    togglePointUsage(imageView)
                }.addTo(disposables)
            }
        }
        //可用点数
        view.findViewById<TextView>(R.id.possession_point_preqr_label)?.let {
            // Fills the pre-code balance without a loading indicator.
            refreshPointLabel(it)
        }
        //获取最新点数
        view.findViewById<ImageButton>(R.id.possession_point_preqr_reload)?.let {
            it.throttleClicks().subscribe {
                // Hands the reload to reloadPointLabelFromView, which looks the pre-code label up
                // again.
                reloadPointLabelFromView(view)
            }.addTo(disposables)
        }
        // Runs last so that the disabled panel, when remote config asks for it, overrides the
        // pre-code visibility set above.
        updateLayoutState()
    }

    /**
     * Flips only the stored flag and the image. The amount reaches the server later, when
     * registerQrCode calls usePoints with the whole balance or 0.
     */
    private fun togglePointUsage(imageView: GlideImageView) {
        //使う/使わないを反転する
        val newVal = !getUsePointStatus(rootActivity)
        setUsePointStatus(rootActivity, newVal)
        //Mポイントを使う のチェック。
        imageView.setImageResource(
            if (newVal)
                R.mipmap.item_checkbox_on_black else R.mipmap.item_checkbox_off_black
        )
    }

    /**
     * Reloads the pre-code balance label if the passed view still contains it.
     */
    private fun reloadPointLabelFromView(view: View) {
        view.findViewById<TextView>(R.id.possession_point_preqr_label)?.let {
            reloadPossessionPoint(it)
        }
    }

    //使う/Mポイントを使う を切り替え、利用ポイントをサーバーに設定する
    private fun toggleUsePoints(imageView: GlideImageView) {
        // Example: with a cached balance of 500 and the flag off, newVal is true and
        // usePoints(500) is sent; with the flag on, usePoints(0) is sent. When no balance result
        // is cached, 0 is sent even when turning the option on.
        val newVal = !getUsePointStatus(rootActivity)
        val usePoints = if (newVal) viewModel.pointBalanceResult?.point_balance_total
            ?: 0 else 0
        // The flag and the checkbox change only after a successful result, so a failed call leaves
        // both as they were and shows the error.
        viewModel.usePoints(usePoints) {
            if (viewModel.usePointsResult != null) {
                //保存用户点的使用情况
                setUsePointStatus(rootActivity, newVal)
                //点的复选框
                imageView.setImageResource(
                    if (newVal)
                        R.mipmap.item_checkbox_on_black else R.mipmap.item_checkbox_off_black
                )
            }
            viewModel.usePointsError?.let {
                //画面：システムエラーメッセージを表示
                rootActivity.showAlert(
                    message = it.error_detail_message
                )
            }
        }
    }

    //初始化QRコード的有効期
    private fun startExpireCountdown() {
        // Shows the full period before the first tick arrives.
        view?.findViewById<TextView>(R.id.textViewQrExpire)?.text =
            formatDuration(expireSeconds)
        // onTick receives the remaining seconds for the label. onEnd restores the system
        // brightness and replaces the root container with HomeFragment on qrShow.
        qrTimer = CountdownTimer(expireSeconds, onTick = {
            //QRコード有効期限
            view?.findViewById<TextView>(R.id.textViewQrExpire)?.text =
                formatDuration(it)
        }, onEnd = {
            //QRコード 有効期限 0，切换到QR画面
            setBrightnessNormal()
            rootActivity.setRootContainer(
                HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.qrShow)),
                R.anim.slide_in_right, R.anim.slide_out_left
            )
        })
    }

    //画面 QRコードの再取得点击
    @Suppress("NAME_SHADOWING")
    private fun onExpireReload(needPin: Boolean) {
        // Pauses the countdown and lowers brightness before asking for a new code. A closed PIN
        // sheet resumes the same timer, while a successful registration replaces it.
        qrTimer?.pause {
            setBrightnessNormal()
        }
        if (needPin) {
            showPinDialog()
        } else {
            //QRコード登録ＡＰＩに向けてリクエストを行う
            registerQrCode(null, false)
        }
    }

    /**
     * Acts only while the disabled panel is visible: it switches back to the pre-code panel and
     * asks the first QrPaymentFragment in supportFragmentManager to set up its pager again. In any
     * other state it changes nothing.
     */
    fun restoreQrLayout() {
        val isDisable =
            view?.findViewById<ConstraintLayout>(R.id.constraintLayoutDisable)?.visibility == View.VISIBLE
        if (isDisable) {
            view?.findViewById<ConstraintLayout>(R.id.constraintLayoutPreqr)?.visibility =
                View.VISIBLE;
            view?.findViewById<ConstraintLayout>(R.id.constraintLayoutDisable)?.visibility =
                View.GONE;
            view?.findViewById<ScrollView>(R.id.ScrollLayoutQr)?.visibility = View.GONE;
            val fragment =
                supportFragmentManager.fragments.filterIsInstance<QrPaymentFragment>()
                    .firstOrNull()
            fragment?.setupPager()
        }
    }

    /**
     * Shows only the disabled panel with the remote-config message and discards the timer, so the
     * countdown can no longer end and navigate. The first QrPaymentFragment found is told to show
     * its re-auth tabs.
     */
    fun showPaymentDisabled() {
        // pre QR
        view?.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.constraintLayoutPreqr)?.visibility =
            View.GONE;
        view?.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.constraintLayoutDisable)?.visibility =
            View.VISIBLE;
        view?.findViewById<ScrollView>(R.id.ScrollLayoutQr)?.visibility = View.GONE;
        //停止倒数时间
        qrTimer?.reset()
        qrTimer = null
        // change text
        view?.findViewById<TextView>(R.id.textViewDisable)?.text =
            RemoteConfigManager.getString(RemoteConfigString.PaymentDisabledMessage)
        val fragment =
            supportFragmentManager.fragments.filterIsInstance<QrPaymentFragment>()
                .firstOrNull()
        fragment?.showReAuthTabs()
    }

    fun updateLayoutState() {
        // The value read is IsPaymentDisabled: true selects the disabled panel, and false restores
        // the pre-code layout if it was disabled.
        val paymentEnable =
            RemoteConfigManager.getBoolean(RemoteConfigBoolean.IsPaymentDisabled)
        if (paymentEnable) {
            showPaymentDisabled()
        } else {
            restoreQrLayout()
        }
    }

    /**
     * Fetches the system announcement and renders it through showSystemAnnounce; no balance
     * request is made here.
     */
    fun refreshPointBalance() {
        viewModel.fetchSystemAnnounce {
            showSystemAnnounce()
        }
    }

    /**
     * Hides the promotion group and returns when remote config turns it off. Otherwise the banner
     * image, its link and the service link depend on the stored status string.
     */
    fun updatePromotionBanner(){
        val showPromotion = RemoteConfigManager.getBoolean(
            RemoteConfigBoolean.IsMyNumberPointPromotionVisible
        )
        if (showPromotion) {
            view?.findViewById<ConstraintLayout>(R.id.myna_promotion_group)?.visibility =
                View.VISIBLE
        } else{
            view?.findViewById<ConstraintLayout>(R.id.myna_promotion_group)?.visibility = View.GONE
            return
        }

        val mNumberPointStatus = getMyNumberPointStatus(rootActivity)
        // Only an exact match with the Application label takes this branch; any other stored value
        // shows the other banner and the service link.
        if (mNumberPointStatus == ServiceStatus.Application.label) {
            // 申请中
            view?.findViewById<GlideImageView>(R.id.myna_promotion_banner)?.let {
                it.setGlideImageLocal(R.drawable.banner_ypay_after)
                it.throttleClicks().subscribe {
                    // The link opens through an ACTION_VIEW intent started from the root activity.
                    var uri =
                        Uri.parse(ContentsUrl.myNumberBannerAfterLink.rawValue);
                    var intent =
                        Intent(Intent.ACTION_VIEW, uri);
                    rootActivity.startActivity(intent);
                }.addTo(disposables)
            }
            // hide service link
            view?.findViewById<LinkTextView>(R.id.service_link)?.visibility = View.GONE
        } else {
            // 未申请
            view?.findViewById<GlideImageView>(R.id.myna_promotion_banner)?.let {
                it.setGlideImageLocal(R.drawable.banner_ypay_before)
                it.throttleClicks().subscribe {
                    var uri =
                        Uri.parse(ContentsUrl.myNumberBannerBeforeLink.rawValue);
                    var intent =
                        Intent(Intent.ACTION_VIEW, uri);
                    rootActivity.startActivity(intent);
                }.addTo(disposables)
            }
            // show service link
            view?.findViewById<LinkTextView>(R.id.service_link)?.let {
                it.visibility = View.VISIBLE
                // The link text is msg1100 formatted with msg243, and msg243 is passed again as
                // the part to color and react to taps.
                it.configure(
                    getFormattedString(
                        R.string.msg1100,
                        getString2(R.string.msg243)
                    ), getString2(R.string.msg243), getColor(R.color.kelleyGreen)
                ) {
                    // push to another fragment
                    val bundle = Bundle()
                    // The destination gets FromPages.ZalveTraFragment under the fromPage key and
                    // slides in from the bottom over this screen.
                    bundle.putSerializable(
                        "fromPage",
                        MyNumberPointPaymentServiceIdFragment.FromPages.ZalveTraFragment
                    )
                    val destinationFragment = MyNumberPointPaymentServiceIdFragment()
                    destinationFragment.arguments = bundle
                    rootActivity.setContainerOnMe(
                        destinationFragment, R.anim.slide_in_bottom, 0
                    )
                }
            }

        }
    }

    /**
     * Visibility in the pager drives the flow. Becoming visible rebinds the views, reloads the
     * announcement and redraws the banner, but only once a view exists. Becoming hidden restores
     * brightness and discards the timer, so coming back starts from the pre-code panel.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            view?.let {
                bindQrViews(it)
                refreshPointBalance()
                updatePromotionBanner()
            }
        } else {
            setBrightnessNormal()
            qrTimer?.reset()
            qrTimer = null
        }
    }

    /**
     * The announcement is refreshed only while the pre-code or disabled panel is showing, never
     * while a code is displayed.
     */
    override fun onStart() {
        super.onStart()
        val isPreqr = view?.findViewById<ConstraintLayout>(R.id.constraintLayoutPreqr)?.visibility == View.VISIBLE
        val isDisable = view?.findViewById<ConstraintLayout>(R.id.constraintLayoutDisable)?.visibility == View.VISIBLE
        if (isPreqr || isDisable){
            refreshPointBalance()
        }

    }

    /**
     * The countdown resumes only when QrPaymentFragment is the top fragment; if another fragment
     * covers it, the timer stays paused.
     */
    override fun onResume() {
        super.onResume()

        val topFragment = rootActivity.findTopFragment()
        if (topFragment is QrPaymentFragment) {
            qrTimer?.resume {
                setBrightnessMax()
            }
        }

    }

    /**
     * The timer is paused and brightness restored before the superclass call.
     */
    override fun onPause() {
        //画面：タイマー休止
        qrTimer?.pause {
            //画面：屏幕亮度调整
            setBrightnessNormal()
        }
        super.onPause()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs the screen view once per view creation, before the views are bound.
        AnalyticsTracker.logScreenView(PageName.zalveTra.rawValue)

        bindQrViews(view)
        updatePromotionBanner()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.qrpayment_show_fragment, container, false)
    }

    override fun onDestroyView() {
        // The shared view model's results are cleared together with the subscriptions, so a new
        // view doesn't start from stale fields.
        viewModel.clearResults()
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The timer and brightness are handled here and not in onDestroyView, so a countdown still
        // running ends when the fragment itself is destroyed.
        qrTimer?.reset()
        qrTimer = null

        setBrightnessNormal()

        super.onDestroy()
    }

    /**
     * Only Application is used in this class, and only through its label compared with the stored
     * status string.
     */
    enum class ServiceStatus(val label: String) {
        Publication("発行"),
        Application("申込"),
        Suspension("停止")
    }
}
