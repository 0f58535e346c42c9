/*
 * Holds the state and server calls behind usage-limit settings: fetching the current limits, the
 * masked phone number and the bank balance, starting phone or FIDO authentication, and sending new
 * daily and monthly limits. Each request goes through BankPayManager.shared, and all of them
 * except fetchBankBalance are wrapped by withLoadingView. Results come back through static handler
 * methods that update fields and then invoke the caller's optional completion. Shared fields link
 * the calls: fetchUsageLimitSetting caches the server setting that the phone-auth update methods
 * compare against, requestFidoAuth stores the reception number that updateUsageLimitWithFido later
 * sends, and requestPhoneAuth records its success time to throttle repeat calls. Every
 * subscription's Disposable is passed to e.a.y.a.a together with the disposables container.
 */
package app.usagelimit;

import androidx.lifecycle.t;

import e.a.q.CompositeDisposable;
import e.a.q.Disposable;

import app.context.RootContextKt;
import app.util.DateFormatPattern;
import app.util.LoadingViewKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.FidoAuthInitializationResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.SettingOverUseResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.BankBalanceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PhoneNumberResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.UsageLimitModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.UsageLimitResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponseModel;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayManager;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class UsageLimitViewModel extends t {
    private final CompositeDisposable disposables = new CompositeDisposable();
    // Minimum time between two phone authentication calls, in milliseconds
    private final int phoneAuthInterval = 300000;
    /**
     * Time of the last successful phone-auth call, in epoch milliseconds. It starts at 0, so the
     * first requestPhoneAuth call passes the interval check.
     */
    private long informationTime;
    /**
     * Masked number from the last successful fetchPhoneNumber; fetchPhoneNumber resets it to ""
     * before each request.
     */
    private String userPhoneNumber = "";
    /**
     * Daily and monthly amounts chosen by the caller. They may be null, and they are sent as given
     * by updateUsageLimitWithFido.
     */
    private Long dailyLimitAmount;
    private Long monthlyLimitAmount;
    /**
     * Stored and returned only; nothing in this class reads these indexes otherwise.
     */
    private Integer dailyLimitIndex;
    private Integer monthlyLimitIndex;
    /**
     * Filled from the FIDO initialization response before that request's completion runs.
     */
    private String rawdata = "";
    private String qrImage = "";
    /**
     * Current time formatted with the receptionNumber pattern and parsed as a number.
     * requestFidoAuth sets it, and updateUsageLimitWithFido sends it.
     */
    private Long receptionNumber;
    /**
     * Set only when fetchPhoneNumber fails with a BankPayErrorResponse, and cleared at the start
     * of each fetchPhoneNumber.
     */
    private BankPayErrorResponse userPhoneNumberErrorResult;
    /**
     * Server's current limits, null until fetchUsageLimitSetting succeeds. The phone-auth update
     * methods use it as the baseline for deciding which amounts to send.
     */
    private UsageLimitModel usageLimitSetting;

    /**
     * Stores the QR image and raw data before invoking completion, so the callback can already
     * read them through getQrImage and getRawdata.
     */
    private static final void onFidoAuthInitialized(UsageLimitViewModel usageLimitViewModel, a completion, FidoAuthInitializationResponse response) {
        l.f(usageLimitViewModel, "this$0");
        usageLimitViewModel.setQrImage(response.getData().getQr_image());
        usageLimitViewModel.setRawdata(response.getData().getRawdata());
        if (completion != null) {
            completion.invoke();
        }
    }

    /**
     * Shows an alert only for BankPayErrorResponse errors. Any other Throwable is dropped and no
     * completion is called.
     */
    private static final void onFidoAuthInitializationError(Throwable error) {
        BankPayErrorResponse response;
        if (error instanceof BankPayErrorResponse) {
            response = (BankPayErrorResponse) error;
        } else {
            response = null;
        }
        if (response != null) {
            RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null, response.getError_detail_message(), false, null, null, null, 61, null);
        }
    }

    /**
     * Records the success time only on success, so a failed call does not start the waiting period
     * checked by requestPhoneAuth.
     */
    private static final void onPhoneAuthCalled(UsageLimitViewModel usageLimitViewModel, a completion, VoidResponse response) {
        l.f(usageLimitViewModel, "this$0");
        usageLimitViewModel.informationTime = new Date().getTime();
        if (completion != null) {
            completion.invoke();
        }
    }

    /**
     * Same handling as the FIDO error handler: a BankPayErrorResponse is shown as an alert and
     * other errors are dropped.
     */
    private static final void onPhoneAuthCallError(Throwable error) {
        BankPayErrorResponse response;
        if (error instanceof BankPayErrorResponse) {
            response = (BankPayErrorResponse) error;
        } else {
            response = null;
        }
        if (response != null) {
            RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null, response.getError_detail_message(), false, null, null, null, 61, null);
        }
    }

    // Applies the default arguments selected by the mask bits
    public static void updateUsageLimitWithPhoneAuthCode$default(UsageLimitViewModel usageLimitViewModel, String verificationCode, String pin, kotlin.g0.c.l completion, int mask, Object marker) {
        // Bit 2 replaces pin with null and bit 4 replaces completion with null; verificationCode
        // is passed through unchanged. For example, a mask of 6 sends both as null.
        usageLimitViewModel.updateUsageLimitWithPhoneAuthCode(verificationCode, (mask & 2) != 0 ? null : pin, (mask & 4) != 0 ? null : completion);
    }

    /**
     * Completion receives the error only when it is a BankPayErrorResponse. Other failures produce
     * no callback at all, so the caller is not told that the request ended.
     */
    private static final void onUsageLimitUpdateError(kotlin.g0.c.l completion, Throwable error) {
        if ((error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null) != null && completion != null) {
            completion.invoke(error);
        }
    }

    /**
     * A null argument is how completion signals success; the response body itself is ignored.
     */
    private static final void onUsageLimitUpdated(kotlin.g0.c.l completion, SettingOverUseResponse response) {
        if (completion != null) {
            completion.invoke(null);
        }
    }

    /**
     * Passes the whole BankBalanceResponse on to the caller.
     */
    private static final void onBankBalanceReceived(kotlin.g0.c.l completion, BankBalanceResponse response) {
        if (completion != null) {
            l.e(response, "it");
            completion.invoke(response);
        }
    }

    /**
     * Signals success with null, the same convention used by the phone-auth update handlers.
     */
    private static final void onUsageLimitUpdatedWithFido(kotlin.g0.c.l completion, VoidResponse response) {
        if (completion != null) {
            completion.invoke(null);
        }
    }

    /**
     * Bank balance failures are not reported to the completion; a BankPayErrorResponse is shown as
     * an alert instead.
     */
    private static final void onBankBalanceError(Throwable error) {
        BankPayErrorResponse response;
        if (error instanceof BankPayErrorResponse) {
            response = (BankPayErrorResponse) error;
        } else {
            response = null;
        }
        if (response != null) {
            RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null, response.getError_detail_message(), false, null, null, null, 61, null);
        }
    }

    /**
     * Reports only BankPayErrorResponse errors, as the other update error handlers do.
     */
    private static final void onUsageLimitUpdateWithFidoError(kotlin.g0.c.l completion, Throwable error) {
        if ((error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null) != null && completion != null) {
            completion.invoke(error);
        }
    }

    // Applies the default arguments selected by the mask bits
    public static void updateUsageLimitWithPhoneAuthCodeWithRiskCheck$default(UsageLimitViewModel usageLimitViewModel, String verificationCode, String pin, kotlin.g0.c.l completion, int mask, Object marker) {
        // Same mask handling as the non-risk-check variant: bit 2 nulls pin and bit 4 nulls
        // completion.
        usageLimitViewModel.updateUsageLimitWithPhoneAuthCodeWithRiskCheck(verificationCode, (mask & 2) != 0 ? null : pin, (mask & 4) != 0 ? null : completion);
    }

    /**
     * Success is signalled as completion(null).
     */
    private static final void onUsageLimitUpdatedWithRiskCheck(kotlin.g0.c.l completion, SettingOverUseResponse response) {
        if (completion != null) {
            completion.invoke(null);
        }
    }

    /**
     * The error given to completion here may also be a locally built BankPayErrorResponseModel
     * from the 30000 checks, so callers treat both sources alike.
     */
    private static final void onUsageLimitUpdateWithRiskCheckError(kotlin.g0.c.l completion, Throwable error) {
        if ((error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null) != null && completion != null) {
            completion.invoke(error);
        }
    }

    /**
     * Stores the masked phone number before completion, so the callback can read it through
     * getUserPhoneNumber.
     */
    private static final void onPhoneNumberReceived(UsageLimitViewModel usageLimitViewModel, a completion, PhoneNumberResponse response) {
        l.f(usageLimitViewModel, "this$0");
        usageLimitViewModel.setUserPhoneNumber(response.getData().getMasked_phone_number());
        if (completion != null) {
            completion.invoke();
        }
    }

    /**
     * Unlike the other error handlers, this one invokes completion on any error type. The caller
     * must check getUserPhoneNumberErrorResult; for a non-BankPay error that stays null and the
     * phone number stays "".
     */
    private static final void onPhoneNumberError(a completion, UsageLimitViewModel usageLimitViewModel, Throwable error) {
        l.f(usageLimitViewModel, "this$0");
        BankPayErrorResponse response;
        if (error instanceof BankPayErrorResponse) {
            response = (BankPayErrorResponse) error;
        } else {
            response = null;
        }
        if (response != null) {
            usageLimitViewModel.setUserPhoneNumberErrorResult(response);
        }
        if (completion != null) {
            completion.invoke();
        }
    }

    /**
     * Caches the response data as usageLimitSetting, which the phone-auth update methods compare
     * against, then passes the full response to completion.
     */
    private static final void onUsageLimitSettingReceived(UsageLimitViewModel usageLimitViewModel, kotlin.g0.c.l completion, UsageLimitResponse usageLimitResponse) {
        l.f(usageLimitViewModel, "this$0");
        usageLimitViewModel.usageLimitSetting = usageLimitResponse.getData();
        if (completion != null) {
            l.e(usageLimitResponse, "it");
            completion.invoke(usageLimitResponse);
        }
    }

    /**
     * A failed settings fetch leaves usageLimitSetting at its previous value, which is null if no
     * fetch has succeeded yet.
     */
    private static final void onUsageLimitSettingError(Throwable error) {
        BankPayErrorResponse response;
        if (error instanceof BankPayErrorResponse) {
            response = (BankPayErrorResponse) error;
        } else {
            response = null;
        }
        if (response != null) {
            RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null, response.getError_detail_message(), false, null, null, null, 61, null);
        }
    }

    /**
     * Must run before updateUsageLimitWithFido, because it sets the reception number that method
     * sends. The completion runs only after a successful response, once the QR data is stored.
     */
    public final void requestFidoAuth(a<z> completion) {
        String format = new SimpleDateFormat(DateFormatPattern.receptionNumber.getPattern(), Locale.JAPAN).format(new Date());
        l.e(format, "SimpleDateFormat(DateFormat.receptionNumber.rawValue, Locale.JAPAN)\n                    .format(Date())");
        // Long.parseLong throws NumberFormatException if the formatted date text is not a plain
        // decimal number.
        Long number = Long.parseLong(format);
        // Stored before the request starts, so the FIDO update later sends the same number that
        // initialized the authentication.
        receptionNumber = number;
        if (number != null) {
            long longValue = number.longValue();
            UsageLimitViewModel usageLimitViewModel = this;
            Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().fidoAuthInitialization(longValue), false, 1, null)
                    .q(response -> onFidoAuthInitialized(usageLimitViewModel, completion, response), error -> onFidoAuthInitializationError(error));
            l.e(disposable, "BankPayManager.shared.fidoAuthInitialization(it)\n                .withLoadingView()\n                .subscribe({ response ->\n                               qrImage = response.data.qr_image\n                               rawdata = response.data.rawdata\n                               completion?.invoke()\n                           }, { error ->\n                               (error as? BankPayErrorResponse)?.apply {\n                                   rootContext.showAlert(message = error_detail_message)\n                               }\n                           })");
            e.a.y.a.a(disposable, disposables);
        }
    }

    public final void requestPhoneAuth(a<z> completion) {
        // Strictly greater than: a retry after exactly 300000 ms is still refused. For example, a
        // success at time T followed by a call at T+120000 gives 120000, which is not above
        // 300000, so the alert branch runs.
        if (new Date().getTime() - informationTime > phoneAuthInterval) {
            UsageLimitViewModel usageLimitViewModel = this;
            Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().callPhoneAuth(), false, 1, null)
                    .q(response -> onPhoneAuthCalled(usageLimitViewModel, completion, response), error -> onPhoneAuthCallError(error));
            l.e(disposable, "BankPayManager.shared.callPhoneAuth()\n                .withLoadingView()\n                .subscribe({\n                               informationTime = Date().time\n                               completion?.invoke()\n                           }, { error ->\n                               (error as? BankPayErrorResponse)?.apply {\n                                   rootContext.showAlert(message = error_detail_message)\n                               }\n                           })");
            e.a.y.a.a(disposable, disposables);
        } else {
            // Integer division turns 300000 ms into the minutes shown in msg847: 300000 / 60000 =
            // 5. A non-multiple would round down.
            String formattedString = RootContextKt.getFormattedString(R.string.msg847, String.valueOf((phoneAuthInterval / 60000)));
            RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null, formattedString, false, null, null, null, 61, null);
        }
    }

    public final void setDailyLimitAmount(Long dailyLimitAmount) {
        this.dailyLimitAmount = dailyLimitAmount;
    }

    public final void setMonthlyLimitAmount(Long monthlyLimitAmount) {
        this.monthlyLimitAmount = monthlyLimitAmount;
    }

    public final void setDailyLimitIndex(Integer dailyLimitIndex) {
        this.dailyLimitIndex = dailyLimitIndex;
    }

    public final void setMonthlyLimitIndex(Integer monthlyLimitIndex) {
        this.monthlyLimitIndex = monthlyLimitIndex;
    }

    public final void setQrImage(String str) {
        l.f(str, "<set-?>");
        this.qrImage = str;
    }

    public final void setRawdata(String str) {
        l.f(str, "<set-?>");
        this.rawdata = str;
    }

    public final void setReceptionNumber(Long receptionNumber) {
        this.receptionNumber = receptionNumber;
    }

    public final void setUserPhoneNumber(String str) {
        l.f(str, "<set-?>");
        this.userPhoneNumber = str;
    }

    public final void setUserPhoneNumberErrorResult(BankPayErrorResponse bankPayErrorResponse) {
        this.userPhoneNumberErrorResult = bankPayErrorResponse;
    }

    /**
     * Amounts for which l.b with the fetched setting's amount is true are sent as null. When no
     * setting has been fetched, the comparison value is null.
     */
    public final void updateUsageLimitWithPhoneAuthCode(String verificationCode, String pin, kotlin.g0.c.l<? super BankPayErrorResponse, z> completion) {
        Long dailyAmountOrNull = l.b(dailyLimitAmount, usageLimitSetting == null ? null : Long.valueOf(usageLimitSetting.getDaily_limit_amount())) ? null : dailyLimitAmount;
        Long monthlyAmountOrNull = l.b(monthlyLimitAmount, usageLimitSetting == null ? null : Long.valueOf(usageLimitSetting.getMonthly_limit_amount())) ? null : monthlyLimitAmount;
        // Unlike the risk-check variant, no local amount cap is applied before this request.
        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().updateUsageLimitWithPhoneAuthCode(verificationCode, dailyAmountOrNull, monthlyAmountOrNull, pin), false, 1, null)
                .q(response -> onUsageLimitUpdated(completion, response), error -> onUsageLimitUpdateError(completion, error));
        l.e(disposable, "BankPayManager.shared.updateUsageLimitWithPhoneAuthCode(verificationCode = verificationCode,\n                                                                dailyLimitAmount = dailyAmountOrNull,\n                                                                monthlyLimitAmount = monthlyAmountOrNull,\n                                                                pin = pin)\n            .withLoadingView()\n            .subscribe({\n                           completion?.invoke(null)\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               completion?.invoke(error)\n                           }\n                       })");
        e.a.y.a.a(disposable, disposables);
    }

    public final Long getDailyLimitAmount() {
        return this.dailyLimitAmount;
    }

    /**
     * The only request here without withLoadingView. Failures do not reach completion and only
     * show an alert.
     */
    public final void fetchBankBalance(kotlin.g0.c.l<? super BankBalanceResponse, z> completion) {
        Disposable disposable = BankPayManager.Companion.getShared().bankBalance()
                .q(response -> onBankBalanceReceived(completion, response), error -> onBankBalanceError(error));
        l.e(disposable, "BankPayManager.shared.bankBalance()\n            .subscribe({\n                           completion?.invoke(it)\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               rootContext.showAlert(message = error_detail_message)\n                           }\n\n                       })");
        e.a.y.a.a(disposable, disposables);
    }

    /**
     * Sends receptionNumber and both stored amounts as they are, without comparing them to
     * usageLimitSetting. If requestFidoAuth or setReceptionNumber has not run, receptionNumber is
     * null.
     */
    public final void updateUsageLimitWithFido(kotlin.g0.c.l<? super BankPayErrorResponse, z> completion) {
        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().updateUsageLimitWithFido(receptionNumber, dailyLimitAmount, monthlyLimitAmount), false, 1, null)
                .q(response -> onUsageLimitUpdatedWithFido(completion, response), error -> onUsageLimitUpdateWithFidoError(completion, error));
        l.e(disposable, "BankPayManager.shared.updateUsageLimitWithFido(receptionNumber = receptionNumber,\n                                                       dailyLimitAmount = dailyLimitAmount,\n                                                       monthlyLimitAmount = monthlyLimitAmount)\n            .withLoadingView()\n            .subscribe({ _ ->\n                           completion?.invoke(null)\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               completion?.invoke(error)\n                           }\n                       })");
        e.a.y.a.a(disposable, disposables);
    }

    public final Long getMonthlyLimitAmount() {
        return this.monthlyLimitAmount;
    }

    /**
     * Derives the amounts to send the same way as updateUsageLimitWithPhoneAuthCode, then rejects
     * amounts above 30000 locally before any request is made.
     */
    public final void updateUsageLimitWithPhoneAuthCodeWithRiskCheck(String verificationCode, String pin, kotlin.g0.c.l<? super BankPayErrorResponse, z> completion) {
        Long dailyAmountOrNull;
        if (l.b(dailyLimitAmount, usageLimitSetting == null ? null : Long.valueOf(usageLimitSetting.getDaily_limit_amount()))) {
            dailyAmountOrNull = null;
        } else {
            dailyAmountOrNull = dailyLimitAmount;
        }
        Long monthlyAmountOrNull;
        if (l.b(monthlyLimitAmount, usageLimitSetting == null ? null : Long.valueOf(usageLimitSetting.getMonthly_limit_amount()))) {
            monthlyAmountOrNull = null;
        } else {
            monthlyAmountOrNull = monthlyLimitAmount;
        }
        // Daily is checked first, so if both amounts exceed the cap only msg1209 is reported. For
        // example, 30000 passes and 30001 is refused; a null amount skips the check.
        if (dailyAmountOrNull != null && dailyAmountOrNull > 30000L) {
            // Built locally with only its third argument set, from msg1209, and handed to
            // completion as the failure. No request is made.
            BankPayErrorResponseModel bankPayErrorResponseModel = new BankPayErrorResponseModel(null, null, RootContextKt.getRootContext().getString(R.string.msg1209), null);
            if (completion != null) {
                completion.invoke(bankPayErrorResponseModel);
            }
            return;
        }
        // Reached only when the daily amount passed its check; an over-cap monthly amount reports
        // msg1210 instead.
        if (monthlyAmountOrNull != null && monthlyAmountOrNull > 30000L) {
            BankPayErrorResponseModel bankPayErrorResponseModel2 = new BankPayErrorResponseModel(null, null, RootContextKt.getRootContext().getString(R.string.msg1210), null);
            if (completion != null) {
                completion.invoke(bankPayErrorResponseModel2);
            }
            return;
        }
        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().updateUsageLimitWithPhoneAuthCodeWithRiskCheck(verificationCode, dailyAmountOrNull, monthlyAmountOrNull, pin), false, 1, null)
                .q(response -> onUsageLimitUpdatedWithRiskCheck(completion, response), error -> onUsageLimitUpdateWithRiskCheckError(completion, error));
        l.e(disposable, "BankPayManager.shared.updateUsageLimitWithPhoneAuthCodeWithRiskCheck(verificationCode = verificationCode,\n                                                                             dailyLimitAmount = dailyAmountOrNull,\n                                                                             monthlyLimitAmount = monthlyAmountOrNull,\n                                                                             pin = pin)\n            .withLoadingView()\n            .subscribe({\n                           completion?.invoke(null)\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               completion?.invoke(error)\n                           }\n                       })");
        e.a.y.a.a(disposable, disposables);
    }

    public final Integer getDailyLimitIndex() {
        return this.dailyLimitIndex;
    }

    public final Integer getMonthlyLimitIndex() {
        return this.monthlyLimitIndex;
    }

    /**
     * Clears the previous number and error first, so a failed fetch does not leave stale values
     * from an earlier call. Completion runs on both success and failure.
     */
    public final void fetchPhoneNumber(a<z> completion) {
        this.userPhoneNumber = "";
        userPhoneNumberErrorResult = null;
        UsageLimitViewModel usageLimitViewModel = this;
        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().getPhoneNumber(), false, 1, null)
                .q(response -> onPhoneNumberReceived(usageLimitViewModel, completion, response), error -> onPhoneNumberError(completion, usageLimitViewModel, error));
        l.e(disposable, "BankPayManager.shared.getPhoneNumber()\n            .withLoadingView()\n            .subscribe({\n                           userPhoneNumber = it.data.masked_phone_number\n                           completion?.invoke()\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               userPhoneNumberErrorResult = this\n                           }\n                           completion?.invoke()\n                       })");
        e.a.y.a.a(disposable, disposables);
    }

    public final String getQrImage() {
        return this.qrImage;
    }

    public final String getRawdata() {
        return this.rawdata;
    }

    public final Long getReceptionNumber() {
        return this.receptionNumber;
    }

    /**
     * On failure usageLimitSetting is not replaced and completion is not called; a
     * BankPayErrorResponse is shown as an alert instead.
     */
    public final void fetchUsageLimitSetting(kotlin.g0.c.l<? super UsageLimitResponse, z> completion) {
        UsageLimitViewModel usageLimitViewModel = this;
        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().getUsageLimitSetting(), false, 1, null)
                .q(response -> onUsageLimitSettingReceived(usageLimitViewModel, completion, response), error -> onUsageLimitSettingError(error));
        l.e(disposable, "BankPayManager.shared.getUsageLimitSetting()\n            .withLoadingView()\n            .subscribe({\n                           usageLimitSetting = it.data\n                           completion?.invoke(it)\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               rootContext.showAlert(message = error_detail_message)\n                           }\n                       })");
        e.a.y.a.a(disposable, disposables);
    }

    /**
     * Returns "" while a fetchPhoneNumber is pending or after it failed.
     */
    public final String getUserPhoneNumber() {
        return this.userPhoneNumber;
    }

    /**
     * Null after a successful fetch, while one is pending, or after a failure that was not a
     * BankPayErrorResponse.
     */
    public final BankPayErrorResponse getUserPhoneNumberErrorResult() {
        return this.userPhoneNumberErrorResult;
    }
}
