/*
 * Decides what happens when an API Single fails. errorHandler wraps the request in retryWhen, and
 * handleRetryError turns each failure into a Publisher: one that emits Unit, as the token refresh
 * branches through ApiService.cltToken2 do, makes the request run again, and one that fails ends
 * the retry with that error. Other failures lead to a CustomAlertDialog publisher or to a root
 * screen change to the app lock, PIN or start screen. These screens are built on the main thread
 * inside Observable.create and end the retry with IgnoreError when the user finishes, or at once
 * with the original error on logout. The final error then passes through mapCoreBankingError,
 * which can put in a detail message from ErrorMessageParser.
 */
@file:JvmName("ErrorHandlingKt")

package jp.pellazo.jp_bank.YuchoPayapp.services

import app.context.Logger
import app.context.localizable
import app.context.rootContext
import app.context.toFormattedString
import app.home.HomeFragment
import app.home2.HomeFragment as MainFragment
import app.lock.AppLockFragment
import app.login.StartFragment
import app.pin.PinFragment
import app.ui.dialog.CustomDialog as CustomAlertDialog
import app.util.setFidoAuthenticationParameters
import app.util.setUsrToken
import app.util.withLoadingView2
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeoutException
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.fetchDirectBank
import jp.pellazo.jp_bank.YuchoPayapp.application.findTopFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.getMyNumberPointStatus
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.registration.EmailConfirmIndividualIdResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.PushTokenResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.ErrorMessageParser
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager
import jp.pellazo.jp_bank.YuchoPayapp.views.account.OpenAccountFragment
import org.reactivestreams.Publisher

/**
 * エラー共通処理
 */

/**
 * 異常系リトライ処理共通化
 */
fun <T> errorHandler(single: Single<T>, responseType: Class<T>, flow: Boolean,
                     allowReauth: Boolean, toOpenAc: Boolean, throwAllErrors: Boolean, ignoreClient405: Boolean): Single<T> {
    // Each failure goes to handleRetryError. If the returned publisher emits an item, the
    // original single is subscribed again. If it fails, that error goes on to
    // onErrorResumeNext, so the retry loop stops.
    return single
            .retryWhen { errorObservable -> errorObservable.flatMap { error -> handleRetryError(throwAllErrors, flow,
                    responseType, single, allowReauth, toOpenAc, ignoreClient405, error) } }
            .onErrorResumeNext { error: Throwable -> mapCoreBankingError<T>(error) }
}

// 銀行エラーの変換
private fun <T> mapCoreBankingError(error: Throwable): SingleSource<T> {
    // Runs once, after retryWhen has passed the error on; the failures of retried attempts never
    // reach it.
    val bankPayError = error as? BankPayErrorResponse
    val errorDetailMessage = bankPayError?.error_detail_message
    // For a non-BankPayErrorResponse this is called with null, and the result is ignored
    // because bankPayError is null.
    val coreBankingErrorMessage = ErrorMessageParser.shared.lookupErrorMessage(errorDetailMessage)
    // For example, when ErrorMessageParser finds a message for the detail text, the caller gets a
    // copy carrying that message; when it finds none, the original error is returned.
    if (coreBankingErrorMessage != null) {
        val coreBankingError = bankPayError?.copyWithNewErrorDetailMessage(coreBankingErrorMessage)
        if (coreBankingError != null) {
            return Single.error(coreBankingError as Throwable)
        }
    }
    return Single.error(error)
}

/**
 * The order of checks matters. The throwAllErrors and flow/PushTokenResponse checks come
 * first, so those callers never see a dialog, a token refresh or a screen change.
 */
private fun handleRetryError(throwAllErrors: Boolean, flow: Boolean, responseType: Class<*>,
                             single: Single<*>, allowReauth: Boolean, toOpenAc: Boolean, ignoreClient405: Boolean, error: Throwable): Publisher<*> {
    if (throwAllErrors) {
        // Every branch that ends the retry returns Observable.error turned into a Flowable,
        // because retryWhen needs a Publisher; since it emits no item, no retry follows.
        return Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
    }
    // Only PushTokenResponse requests skip handling under flow. Other flow requests still go
    // through the checks below, where flow changes the lock and server error cases.
    if (flow && PushTokenResponse::class.java == responseType) {
        return Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
    }
    // A plain TimeoutException gets the same msg602 confirm dialog as ServerError.timeout.
    if (error is TimeoutException) {
        return CustomAlertDialog().showConfirm(localizable(R.string.msg602), error)
    }
    // ServerError covers the timeouts, lost connections, HTTP status failures and parse failures
    // that BankPayService throws.
    if (error is BankPay.ServerError) {
        return serverErrorToObservable(single, error, flow, ignoreClient405)
    }
    if (error !is BankPayErrorResponse) {
        // Any other Throwable outside the bank error types shows the generic msg605 dialog.
        return CustomAlertDialog().showError("", localizable(R.string.msg605), error)
    }
    val response: BankPayErrorResponse = error
    // With no error code, a blank detail message shows the generic msg605 dialog. A non-blank
    // one passes through so mapCoreBankingError can rewrite it.
    val errorCode = response.error
    if (errorCode == null) {
        val errorDetailMessage = response.error_detail_message
        if (errorDetailMessage == null || errorDetailMessage.isBlank()) {
            return CustomAlertDialog().showError("", localizable(R.string.msg605), error)
        }
        return Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
    }
    // Nulls become "" so the concatenation below never contains "null". For example,
    // description "A", detail null and parameter "x" give "Ax".
    val message = response.error_description ?: ""
    val detailMessage = response.error_detail_message ?: ""
    val parameter = response.error_parameter ?: ""
    return when (errorCode) {
        // These codes show one dialog with description, detail and parameter joined, with no token
        // refresh or screen change.
        BankPay.Error.unauthorized,
        BankPay.Error.unauthorized_user,
        BankPay.Error.user_access_token_required,
        BankPay.Error.api_not_found,
        BankPay.Error.resource_not_found,
        BankPay.Error.server_error,
        BankPay.Error.temporarily_unavailable ->
            CustomAlertDialog().showError("", message + detailMessage + parameter, error)
        // With allowReauth, the token is fetched again and Unit is emitted, which makes
        // retryWhen subscribe to the request again. Without it, the session is cleared and the
        // app returns to the start screen.
        BankPay.Error.invalid_access_token ->
            if (allowReauth) {
                // access_tokenを再取得してリトライ
                ApiService.cltToken2()
                        .toObservable()
                        .flatMap { Observable.just(Unit) }
                        .toFlowable(BackpressureStrategy.LATEST)
            } else {
                // 強制ログアウトしてスタートへ戻す
                logoutAndShowStart(single, error)
            }
        // Same token retry as invalid_access_token, but without allowReauth the user re-enters
        // the PIN instead of being logged out.
        BankPay.Error.expired_access_token ->
            if (allowReauth) {
                // access_tokenを再取得してリトライ
                ApiService.cltToken2()
                        .toObservable()
                        .flatMap { Observable.just(Unit) }
                        .toFlowable(BackpressureStrategy.LATEST)
            } else {
                // 時間切れの場合は、再ログインするためPIN画面表示
                showPinScreen(CompanionHolder.companion, error, toOpenAc)
            }
        // Flow callers get the error itself and no app lock screen.
        BankPay.Error.locked_access_token ->
            if (flow) {
                Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
            } else {
                // The lock screen replaces the root even for calls made with allowReauth; only
                // flow callers avoid it.
                showAppLock(CompanionHolder.companion, error)
            }
        // The download dialog shows only the detail message and msg055, not the joined text.
        BankPay.Error.not_allowed_client ->
            CustomAlertDialog().showDownloadError("", detailMessage, localizable(R.string.msg055), error)
        // Only an "expired_at" parameter on an HTTP 401 triggers a token retry. Every other
        // invalid_status passes through.
        BankPay.Error.invalid_status -> {
            // For example, parameter expired_at with HTTP 401 fetches a token and retries, while
            // the same parameter on a 400, or any other parameter, ends the retry with the error.
            val errorParameter = response.error_parameter
            // Comparing from the Integer side also covers a null HTTP status.
            if (errorParameter == "expired_at" && (response as? BankPayErrorResponseModel)?.httpStatus == 401) {
                // /correct_email
                if (EmailConfirmIndividualIdResponse::class.java == responseType) {
                    // The email confirmation response gets the error back instead of a token
                    // retry.
                    Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
                } else {
                    // access_tokenを再取得してリトライ
                    ApiService.cltToken2()
                            .toObservable()
                            .flatMap { Observable.just(Unit) }
                            .toFlowable(BackpressureStrategy.LATEST)
                }
            } else {
                Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
            }
        }
        // These codes are listed only for clarity. Like any unlisted code, they end the retry
        // with the original error.
        BankPay.Error.missing_parameter,
        BankPay.Error.invalid_parameter,
        BankPay.Error.incorrect_password ->
            Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
        else ->
            Observable.error<Unit>(error).toFlowable(BackpressureStrategy.LATEST)
    }
}

/**
 * Work runs on the main thread because it replaces the root fragment. The loading view is
 * applied around it.
 */
fun showAppLock(companion: CompanionHolder.Companion, error: Throwable): Flowable<Unit> {
    // Observable.create calls showAppLockOnSubscribe on each subscription. Nothing there emits
    // Unit, so this path never subscribes to the request again and ends only through the lock
    // screen's completion.
    return Observable.create<Unit> { emitter -> showAppLockOnSubscribe(error, emitter) }
            .withLoadingView2(true)
            .subscribeOn(AndroidSchedulers.mainThread())
            .toFlowable(BackpressureStrategy.LATEST)
}

/**
 * FIDO parameters are cleared before any early return, so they are wiped even when no lock
 * screen is shown.
 */
private fun showAppLockOnSubscribe(error: Throwable, observer: ObservableEmitter<Unit>) {
    // SharedPreferencesに入れたFIDO認証用パラメータ削除
    rootContext.setFidoAuthenticationParameters(FidoAuthenticationParameters(0L, 0L, 0L, 0, 0))
    // The lock screen shows the detail message of a BankPayErrorResponseModel; with any other
    // error type no lock screen appears.
    val errorModel = error as? BankPayErrorResponseModel ?: return
    // Keeps a second AppLockFragment from being placed over one already on top.
    if (rootContext.findTopFragment() is AppLockFragment) {
        return
    }
    // After unlocking, the app goes to the QR tab of the main screen and ends the retry with
    // IgnoreError. mapCoreBankingError passes that error through unchanged.
    val didComplete: (Boolean) -> Unit = {
        rootContext.setRootContainer(
                MainFragment().withArgument(MainFragment.Argument(HomeFragment.ScreenIndex.qrShow)),
                R.anim.slide_in_left,
                R.anim.slide_out_right)
        observer.tryOnError(IgnoreError())
    }
    // AppLockFragment receives didComplete for when it is unlocked, and a missing detail message
    // is passed as an empty string.
    val args = AppLockFragment.Args(errorModel.error_detail_message ?: "", didComplete)
    val fragment = AppLockFragment.create(args)
    // Everything is cleared first, so the lock screen becomes the only root content.
    rootContext.removeContainers()
    rootContext.setRootContainer(fragment, R.anim.abc_slide_in_bottom, R.anim.slide_out_top)
}

/**
 * Built like showAppLock: the screen change runs on the main thread under the loading view, and
 * since no Unit is emitted, the request is not run again.
 */
fun showPinScreen(companion: CompanionHolder.Companion, error: Throwable, toOpenAc: Boolean): Flowable<Unit> {
    return Observable.create<Unit> { emitter -> showPinScreenOnSubscribe(toOpenAc, emitter) }
            .withLoadingView2(true)
            .subscribeOn(AndroidSchedulers.mainThread())
            .toFlowable(BackpressureStrategy.LATEST)
}

private fun showPinScreenOnSubscribe(toOpenAc: Boolean, observer: ObservableEmitter<Unit>) {
    // SharedPreferencesに入れたFIDO認証用パラメータ削除
    rootContext.setFidoAuthenticationParameters(FidoAuthenticationParameters(0L, 0L, 0L, 0, 0))
    // Keeps a second PinFragment from being stacked.
    // Several calls failing at once each get here: a PinFragment still waiting to be committed counts as on top.
    rootContext.supportFragmentManager.executePendingTransactions()
    if (rootContext.findTopFragment() is PinFragment) {
        return
    }
    // Runs when the PIN screen completes. The ID upload started inside is fire-and-forget, with
    // its result and errors dropped.
    val didComplete: (Pair<Boolean, String>) -> Unit = {
        // PopinfoID連携
        ApiService.putPopinfoId().subscribe({ }, { })
        // The account-opening path skips the direct bank status and point promotion checks
        // done on the main path.
        if (toOpenAc) {
            rootContext.setRootContainer(OpenAccountFragment(), R.anim.slide_in_left, R.anim.slide_out_right)
        } else {
            rootContext.setRootContainer(
                    MainFragment().withArgument(MainFragment.Argument(HomeFragment.ScreenIndex.qrShow)),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right)
            // Direct bank data is fetched only after the main screen has been set as root.
            rootContext.fetchDirectBank()
            // The point status is requested only while the remote config flag is on.
            if (RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigBoolean.IsMyNumberPointPromotionVisible)) {
                rootContext.getMyNumberPointStatus()
            }
        }
        observer.tryOnError(IgnoreError())
    }
    val args = PinFragment.Args(didComplete = didComplete, isAuth = true, isLazy = true)
    val fragment = PinFragment().withArgs(args)
    // As in the lock path, all containers are removed first so the PIN screen is the only root
    // content.
    rootContext.removeContainers()
    rootContext.setRootContainer(fragment, R.anim.abc_slide_in_bottom, R.anim.slide_out_top)
}

/**
 * APIパスのエラーでのサーバーエラーの処理
 */
fun <T> serverErrorToObservable(single: Single<T>, serverError: BankPay.ServerError,
                                flow: Boolean, ignoreClient405: Boolean): Flowable<Unit> {
    // Flow callers get the raw server error without any dialog.
    if (flow) {
        return Observable.error<Unit>(serverError).toFlowable(BackpressureStrategy.LATEST)
    }
    // The match is exhaustive: server and client are matched by type because they carry a code,
    // and the other cases are single objects.
    return when (serverError) {
        // サーバーエラー
        is BankPay.ServerError.server -> {
            Logger.instance.debug("サーバエラー")
            // msg603 is formatted with the code first and the server message second.
            CustomAlertDialog().showConfirm(toFormattedString(R.string.msg603, serverError.code, serverError.errorMessage),
                    serverError)
        }
        // クライアントエラー
        is BankPay.ServerError.client -> {
            Logger.instance.debug("クライアントエラー")
            // 405エラー かつ 405エラーをスルーの場合
            if (serverError.code == 405 && ignoreClient405) {
                // For example, a 405 with ignoreClient405 reaches the caller without a dialog,
                // while a 404, or a 405 without the flag, shows msg605.
                Observable.error<Unit>(serverError).toFlowable(BackpressureStrategy.LATEST)
            } else {
                CustomAlertDialog().showError("", localizable(R.string.msg605), serverError)
            }
        }
        // 通信圏外エラー
        BankPay.ServerError.badConnection -> {
            Logger.instance.debug("通信圏外")
            // Lost connection, timeout and server failures use showConfirm, while client, parse
            // and unknown failures use showError.
            CustomAlertDialog().showConfirm(localizable(R.string.msg601), serverError)
        }
        // レスポンスパースエラー
        BankPay.ServerError.typemismatch -> {
            Logger.instance.debug("レスポンスパースエラー")
            // A body the response class could not parse shows msg604 instead of the generic
            // msg605.
            CustomAlertDialog().showError("", localizable(R.string.msg604), serverError)
        }
        // タイムアウトエラー
        BankPay.ServerError.timeout -> {
            Logger.instance.debug("タイムアウト")
            CustomAlertDialog().showConfirm(localizable(R.string.msg602), serverError)
        }
        // 想定外のエラー
        BankPay.ServerError.unknown -> {
            Logger.instance.debug("その他のエラー")
            // ServerError.unknown, for example from a status outside 4xx and 5xx, shows the
            // generic msg605.
            CustomAlertDialog().showError("", localizable(R.string.msg605), serverError)
        }
    }
}

// 強制ログアウトしてスタートへ戻す
fun <T> logoutAndShowStart(single: Single<T>, error: Throwable): Flowable<Unit> {
    // The stored session is cleared before the token request. That request is started without
    // waiting for its result.
    KeystoreCrypto().setUsrToken(null)
    ApiService.cltToken2().subscribe({}, {})
    // Unlike the lock and PIN paths, there is no loading view and no wait for the user: the retry
    // ends as soon as this is subscribed.
    return Observable.create<Unit> { emitter -> logoutOnSubscribe(error, emitter) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .toFlowable(BackpressureStrategy.LATEST)
}

/**
 * The error is signalled first, so the retry ends with the original error. onComplete after a
 * terminal signal has no effect. The stack is then cleared and StartFragment becomes the root.
 */
private fun logoutOnSubscribe(error: Throwable, observer: ObservableEmitter<Unit>) {
    observer.tryOnError(error)
    observer.onComplete()
    // The screen change follows the error signal, so it happens even though the retry has already
    // ended.
    rootContext.removeContainers()
    // StartFragment is set without animations, unlike the lock and PIN screens.
    rootContext.setRootContainer(StartFragment())
}
