/*
 * Wraps a Single API call so that each failure goes through one retry decision. retryWhen passes
 * each error to handleRetryError. If the publisher it returns emits, the call is resubscribed, for
 * example after a fresh token from cltToken2. If that publisher errors, the call fails. Errors
 * that are not retried are shown through CustomAlertDialog or routed to the app-lock, PIN or start
 * screen, whose observables change screens on the main thread when subscribed. The error that
 * finally ends the call passes through mapCoreBankingError, which may swap in a bank-specific
 * detail message.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import app.util.LoadingViewKt;
import app.util.PreferenceExtensionsKt;
import app.util.StorageAccessorsKt;
import app.context.Logger;
import bankpay.app.client.core.system.RootContextProviding;
import app.ui.dialog.CustomAlertDialog;
import app.lock.AppLockFragment;
import app.pin.PinFragment;
import bankpay.app.client.core.views.home.HomeFragment;
import bankpay.app.client.core.views.main.MainFragment;
import app.login.StartFragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeoutException;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay;
import jp.pellazo.jp_bank.YuchoPayapp.constants.FidoAuthenticationParameters;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.registration.EmailConfirmIndividualIdResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.PushTokenResponse;
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankErrorUtil;
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigUtil;
import jp.pellazo.jp_bank.YuchoPayapp.utils.SessionStorage;
import jp.pellazo.jp_bank.YuchoPayapp.views.account.OpenAccountFragment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.reactivestreams.Publisher;

/**
 * エラー共通処理
 */
public final class ErrorHandlingKt {

    /**
     * 異常系リトライ処理共通化
     */
    public static final <T> Single<T> errorHandler(Single<T> single, Class<T> responseType, boolean flow,
            boolean allowReauth, boolean toOpenAc, boolean throwAllErrors, boolean ignoreClient405) {
        // Every error the retry handler receives is judged by handleRetryError with the same
        // captured flags on every attempt, so a call that refreshes its token and fails again
        // follows the same rules. onErrorResumeNext only sees the error that ended retrying.
        Single<T> result = single
                .retryWhen(errorObservable -> errorObservable.flatMap(error -> handleRetryError(throwAllErrors, flow,
                        responseType, single, allowReauth, toOpenAc, ignoreClient405, error)))
                .onErrorResumeNext(error -> mapCoreBankingError(error));
        return result;
    }

    // 銀行エラーの変換
    private static final <T> SingleSource<T> mapCoreBankingError(Throwable error) {
        BankPayErrorResponse bankPayError;
        if (error instanceof BankPayErrorResponse) {
            bankPayError = (BankPayErrorResponse) error;
        } else {
            bankPayError = null;
        }
        // Only a BankPayErrorResponse supplies a detail message; for any other error
        // messageForBankError receives null.
        String errorDetailMessage = bankPayError == null ? null : bankPayError.getError_detail_message();
        String coreBankingErrorMessage = BankErrorUtil.Companion.messageForBankError(errorDetailMessage);
        // A replacement is returned only when the lookup yields a message and the error is a
        // BankPayErrorResponse; in every other case the original error is passed on unchanged
        // below.
        if (coreBankingErrorMessage != null) {
            BankPayErrorResponse coreBankingError;
            if (bankPayError == null) {
                coreBankingError = null;
            } else {
                coreBankingError = bankPayError.copyWithNewErrorDetailMessage(coreBankingErrorMessage);
            }
            if (coreBankingError != null) {
                return Single.error((Throwable) coreBankingError);
            }
        }
        return Single.error(error);
    }

    /**
     * Decides, per error, what the retryWhen handler emits. Checks run in a fixed order, so
     * throwAllErrors overrides every other flag and a TimeoutException never reaches the
     * error-code switch. Returning Observable.error fails the call with that error, while a
     * publisher that emits makes the original Single resubscribe.
     */
    private static final Publisher<?> handleRetryError(boolean throwAllErrors, boolean flow, Class<?> responseType,
            Single<?> single, boolean allowReauth, boolean toOpenAc, boolean ignoreClient405, Throwable error) {
        if (throwAllErrors) {
            return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
        }
        // During a flow, push-token registration failures are passed straight through with no
        // dialog.
        if (flow && PushTokenResponse.class.equals(responseType)) {
            return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
        }
        if (error instanceof TimeoutException) {
            return new CustomAlertDialog().showConfirm(RootContextProviding.getString(R.string.msg602), error);
        }
        if (error instanceof BankPay.ServerError) {
            return serverErrorToObservable(single, (BankPay.ServerError) error, flow, ignoreClient405);
        }
        // Anything that is not a timeout, a ServerError or a BankPayErrorResponse gets the generic
        // msg605 error dialog.
        if (!(error instanceof BankPayErrorResponse)) {
            return new CustomAlertDialog().showError("", RootContextProviding.getString(R.string.msg605), error);
        }
        BankPayErrorResponse response = (BankPayErrorResponse) error;
        BankPay.Error errorCode = response.getError();
        // A response without an error code is rethrown only if its detail message is non-blank, so
        // mapCoreBankingError can translate it. A null or blank detail such as "  " falls back to
        // the generic dialog.
        if (errorCode == null) {
            String errorDetailMessage = response.getError_detail_message();
            if (errorDetailMessage == null || StringsKt.isBlank(errorDetailMessage)) {
                return new CustomAlertDialog().showError("", RootContextProviding.getString(R.string.msg605), error);
            }
            return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
        }
        // Null fields become empty strings so the dialog text can concatenate them. For example,
        // description "A", a null detail and parameter "p" give "Ap".
        String message = response.getError_description();
        if (message == null) {
            message = "";
        }
        String detailMessage = response.getError_detail_message();
        if (detailMessage == null) {
            detailMessage = "";
        }
        String parameter = response.getError_parameter();
        if (parameter == null) {
            parameter = "";
        }
        switch (errorCode) {
            case unauthorized:
            case unauthorized_user:
            case user_access_token_required:
            case api_not_found:
            case resource_not_found:
            case server_error:
            case temporarily_unavailable:
                return new CustomAlertDialog().showError("", message + detailMessage + parameter, error);
            // The two token cases differ only when reauthentication is not allowed: an invalid
            // token logs out to the start screen, while an expired one asks for the PIN.
            case invalid_access_token:
                // The token's value is replaced by Unit. That emission is what tells retryWhen to
                // resubscribe, and a failed token request fails the call instead.
                if (allowReauth) {
                    // access_tokenを再取得してリトライ
                    return BankPayManager.Companion.getShared().cltToken2()
                            .toObservable()
                            .flatMap(token -> Observable.just(Unit.INSTANCE))
                            .toFlowable(BackpressureStrategy.LATEST);
                }
                // 強制ログアウトしてスタートへ戻す
                return logoutAndShowStart(single, error);
            case expired_access_token:
                if (allowReauth) {
                    // access_tokenを再取得してリトライ
                    return BankPayManager.Companion.getShared().cltToken2()
                            .toObservable()
                            .flatMap(token -> Observable.just(Unit.INSTANCE))
                            .toFlowable(BackpressureStrategy.LATEST);
                }
                // 時間切れの場合は、再ログインするためPIN画面表示
                return showPinScreen(CompanionHolder.Companion, error, toOpenAc);
            // Inside a flow the error is handed back to the caller; otherwise the app-lock screen
            // is shown.
            case locked_access_token:
                if (flow) {
                    return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
                }
                return showAppLock(CompanionHolder.Companion, error);
            // This dialog gets only the detail message plus msg055, not the three concatenated
            // fields used above.
            case not_allowed_client:
                return new CustomAlertDialog()
                        .showDownloadError("", detailMessage,
                                RootContextProviding.getString(R.string.msg055), error);
            case invalid_status:
                {
                    // A token refresh is tried only for the expired_at parameter on a response
                    // model with HTTP status 401. The email-confirmation response type is excluded
                    // so that call receives the error itself. Every other invalid_status is
                    // rethrown.
                    String errorParameter = response.getError_parameter();
                    if (errorParameter != null && errorParameter.equals("expired_at")) {
                        BankPayErrorResponseModel model = null;
                        if (response instanceof BankPayErrorResponseModel) {
                            model = (BankPayErrorResponseModel) response;
                        }
                        // Comparing from the Integer side means a null HTTP status simply fails
                        // the check instead of throwing.
                        if (model != null && Integer.valueOf(401).equals(model.getHttpStatus())) {
                            // /correct_email
                            if (EmailConfirmIndividualIdResponse.class.equals(responseType)) {
                                return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
                            }
                            // access_tokenを再取得してリトライ
                            return BankPayManager.Companion.getShared().cltToken2()
                                    .toObservable()
                                    .flatMap(token -> Observable.just(Unit.INSTANCE))
                                    .toFlowable(BackpressureStrategy.LATEST);
                        }
                    }
                    return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
                }
            // These codes and any code not listed fail the call without a dialog.
            case missing_parameter:
            case invalid_parameter:
            case incorrect_password:
            default:
                return Observable.error(error).toFlowable(BackpressureStrategy.LATEST);
        }
    }

    /**
     * The Observable is cold, so nothing happens until retryWhen subscribes; subscribeOn then runs
     * showAppLockOnSubscribe on the main thread.
     */
    public static final Flowable<Unit> showAppLock(CompanionHolder.Companion companion, Throwable error) {
        Observable<Unit> observable = Observable.create(emitter -> showAppLockOnSubscribe(error, emitter));
        Flowable<Unit> result = LoadingViewKt.withLoadingView(observable, true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .toFlowable(BackpressureStrategy.LATEST);
        return result;
    }

    /**
     * Replaces the root screen with the app-lock fragment and never emits a value, so the request
     * is not resubscribed. When the lock flow reports completion, the user is sent to the main
     * screen with the QR tab and the stream ends with IgnoreError.
     */
    private static final void showAppLockOnSubscribe(Throwable error, ObservableEmitter<Unit> observer) {
        // SharedPreferencesに入れたFIDO認証用パラメータ削除
        PreferenceExtensionsKt.setFidoAuthenticationParameters(RootContextProviding.getRootContext(),
                new FidoAuthenticationParameters(0L, 0L, 0L, 0, 0));
        BankPayErrorResponseModel errorModel;
        if (error instanceof BankPayErrorResponseModel) {
            errorModel = (BankPayErrorResponseModel) error;
        } else {
            errorModel = null;
        }
        // The FIDO reset above runs before this check, so it happens even when the error is not a
        // response model and no lock screen is shown.
        if (errorModel == null) {
            return;
        }
        // If the lock screen is already on top, a second one is not stacked.
        if (RootActivityKt.topFragment(RootContextProviding.getRootContext()) instanceof AppLockFragment) {
            return;
        }
        // The same navigation runs for any value of completed.
        Function1<Boolean, Unit> didComplete = completed -> {
            RootActivityKt.setRootContainer(RootContextProviding.getRootContext(),
                    new MainFragment().setArgument(
                            new MainFragment.Argument(HomeFragment.ScreenIndex.qrShow, null, 2, null)),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
            // tryOnError does not raise an undeliverable-error signal if the stream was already
            // disposed.
            observer.tryOnError(new IgnoreError());
            return Unit.INSTANCE;
        };
        String errorDetailMessage = errorModel.getError_detail_message();
        AppLockFragment.Args args = new AppLockFragment.Args(errorDetailMessage == null ? "" : errorDetailMessage,
                didComplete);
        AppLockFragment fragment = AppLockFragment.Companion.instantiate(args);
        // Existing screens are cleared before the lock fragment becomes the root container, which
        // slides in from the bottom.
        RootActivityKt.deleteAllOnMe$default(RootContextProviding.getRootContext(), null, 1, null);
        RootActivityKt.setRootContainer(RootContextProviding.getRootContext(), fragment, R.anim.abc_slide_in_bottom,
                R.anim.slide_out_top);
    }

    /**
     * Has the same shape as showAppLock: cold, and run on the main thread when subscribed.
     * toOpenAc only chooses where the user lands after entering the PIN.
     */
    public static final Flowable<Unit> showPinScreen(CompanionHolder.Companion companion, Throwable error,
            boolean toOpenAc) {
        Observable<Unit> observable = Observable.create(emitter -> showPinScreenOnSubscribe(toOpenAc, emitter));
        Flowable<Unit> result = LoadingViewKt.withLoadingView(observable, true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .toFlowable(BackpressureStrategy.LATEST);
        return result;
    }

    /**
     * Unlike the app-lock path, this ignores the error. It shows the PIN screen unless a
     * PinFragment is already on top.
     */
    private static final void showPinScreenOnSubscribe(boolean toOpenAc, ObservableEmitter<Unit> observer) {
        // SharedPreferencesに入れたFIDO認証用パラメータ削除
        PreferenceExtensionsKt.setFidoAuthenticationParameters(RootContextProviding.getRootContext(),
                new FidoAuthenticationParameters(0L, 0L, 0L, 0, 0));
        if (RootActivityKt.topFragment(RootContextProviding.getRootContext()) instanceof PinFragment) {
            return;
        }
        Function1<Pair<Boolean, String>, Unit> didComplete = result -> {
            // PopinfoID連携
            BankPayManager.Companion.getShared().putPopinfoId().subscribe(response -> { }, throwable -> { });
            // toOpenAc resumes account opening. Otherwise the user returns to the main screen, the
            // direct-bank status check runs, and the point status is fetched only when the
            // remote-config flag is on.
            if (toOpenAc) {
                RootActivityKt.setRootContainer(RootContextProviding.getRootContext(), new OpenAccountFragment(),
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
            } else {
                RootActivityKt.setRootContainer(RootContextProviding.getRootContext(),
                        new MainFragment().setArgument(
                                new MainFragment.Argument(HomeFragment.ScreenIndex.qrShow, null, 2, null)),
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                RootActivityKt.checkDirectBankStatus$default(RootContextProviding.getRootContext(), false, null, 3,
                        null);
                if (RemoteConfigUtil.Companion.getConfigBoolean(
                        RemoteConfigUtil.RemoteConfigBooleanKey.IsMyNumberPointPromotionVisible)) {
                    RootActivityKt.getMyNumberPointStatus(RootContextProviding.getRootContext());
                }
            }
            // Ending with IgnoreError rather than emitting means the original request is not
            // resubscribed after re-login.
            observer.tryOnError(new IgnoreError());
            return Unit.INSTANCE;
        };
        PinFragment.Args args = new PinFragment.Args(null, didComplete, null, null, 0, false, true, false, true, null,
                null, null, null, 7869, null);
        PinFragment fragment = new PinFragment().setArgument(args);
        // The current screens are cleared first, so the PIN fragment becomes the only root screen.
        RootActivityKt.deleteAllOnMe$default(RootContextProviding.getRootContext(), null, 1, null);
        RootActivityKt.setRootContainer(RootContextProviding.getRootContext(), fragment, R.anim.abc_slide_in_bottom,
                R.anim.slide_out_top);
    }

    /**
     * APIパスのエラーでのサーバーエラーの処理
     */
    public static final <T> Flowable<Unit> serverErrorToObservable(Single<T> single, BankPay.ServerError serverError,
            boolean flow, boolean ignoreClient405) {
        // Within a flow, every server error is passed through unchanged, before any logging or
        // dialog.
        if (flow) {
            Flowable<Unit> result = Observable.<Unit>error(serverError).toFlowable(BackpressureStrategy.LATEST);
            return result;
        }
        // サーバーエラー
        if (serverError instanceof BankPay.ServerError.server) {
            Logger.Companion.log("サーバエラー");
            CustomAlertDialog dialog = new CustomAlertDialog();
            // msg603 is formatted with the server's code first and its error message second.
            Object[] formatArgs = new Object[2];
            BankPay.ServerError.server server = (BankPay.ServerError.server) serverError;
            formatArgs[0] = server.getCode();
            formatArgs[1] = server.getErrorMessage();
            return dialog.showConfirm(RootContextProviding.getFormattedString(R.string.msg603, formatArgs),
                    serverError);
        }
        // クライアントエラー
        if (serverError instanceof BankPay.ServerError.client) {
            Logger.Companion.log("クライアントエラー");
            // 405エラー かつ 405エラーをスルーの場合
            if (((BankPay.ServerError.client) serverError).getCode() == 405 && ignoreClient405) {
                Flowable<Unit> result = Observable.<Unit>error(serverError).toFlowable(BackpressureStrategy.LATEST);
                return result;
            }
            return new CustomAlertDialog().showError("", RootContextProviding.getString(R.string.msg605), serverError);
        }
        // 通信圏外エラー
        if (serverError instanceof BankPay.ServerError.badConnection) {
            Logger.Companion.log("通信圏外");
            return new CustomAlertDialog().showConfirm(RootContextProviding.getString(R.string.msg601), serverError);
        }
        // レスポンスパースエラー
        if (serverError instanceof BankPay.ServerError.typemismatch) {
            Logger.Companion.log("レスポンスパースエラー");
            return new CustomAlertDialog().showError("", RootContextProviding.getString(R.string.msg604), serverError);
        }
        // タイムアウトエラー
        if (serverError instanceof BankPay.ServerError.timeout) {
            Logger.Companion.log("タイムアウト");
            return new CustomAlertDialog().showConfirm(RootContextProviding.getString(R.string.msg602), serverError);
        }
        // The six subtypes are checked in turn; a ServerError of any other subtype throws
        // NoWhenBranchMatchedException instead of returning a publisher.
        if (!(serverError instanceof BankPay.ServerError.unknown)) {
            throw new NoWhenBranchMatchedException();
        }
        // 想定外のエラー
        Logger.Companion.log("その他のエラー");
        return new CustomAlertDialog().showError("", RootContextProviding.getString(R.string.msg605), serverError);
    }

    // 強制ログアウトしてスタートへ戻す
    public static final <T> Flowable<Unit> logoutAndShowStart(Single<T> single, Throwable error) {
        // These two steps run when logoutAndShowStart is called, not when its result is
        // subscribed. The stored session is overwritten with null, and a new client token is
        // requested with its outcome ignored.
        StorageAccessorsKt.save(new SessionStorage(), null);
        BankPayManager.Companion.getShared().cltToken2().subscribe(token -> { }, throwable -> { });
        // subscribeOn moves logoutOnSubscribe's screen changes onto the main thread.
        Flowable<Unit> result = Observable.<Unit>create(emitter -> logoutOnSubscribe(error, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .toFlowable(BackpressureStrategy.LATEST);
        return result;
    }

    /**
     * The original error is signalled before the screens are cleared and StartFragment becomes
     * root. The failing call therefore ends with that error, not a retry, while the UI moves to
     * the start screen.
     */
    private static final void logoutOnSubscribe(Throwable error, ObservableEmitter<Unit> observer) {
        observer.tryOnError(error);
        observer.onComplete();
        RootActivityKt.deleteAllOnMe$default(RootContextProviding.getRootContext(), null, 1, null);
        RootActivityKt.setRootContainer$default(RootContextProviding.getRootContext(), new StartFragment(), 0, 0, 6,
                null);
    }
}
