/*
 * Carries one usage-limit change from loading to submitting. fetchUsageLimitSetting stores the
 * server setting, the screen writes the edited amounts into the public fields, and one of three
 * update calls sends them. The phone-code updates send only the amounts that differ from the
 * stored setting. The FIDO update sends both amounts as they are, with the receptionNumber that
 * requestFidoAuth made. requestPhoneAuth spaces out code calls with informationTime. Fetch
 * failures are shown as alerts, while the update calls hand the error to their completion instead.
 */
package app.usagelimit

import androidx.lifecycle.ViewModel
import app.context.rootContext
import app.context.toFormattedString
import app.util.DateFormatPattern
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.FidoAuthInitializationResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.BankBalanceResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.UsageLimitModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.UsageLimitResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponseModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.RemoteConfigManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the state of one usage-limit change across fetch, authentication and update calls. Every
 * subscription is added to disposables. Error handlers only act on BankPayErrorResponse; any other
 * error is dropped, and no completion runs.
 */
class UsageLimitViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    // Minimum time between two phone authentication calls, in milliseconds
    private val phoneAuthInterval = 300000
    /**
     * Starts at 0, so the first requestPhoneAuth always passes the interval check.
     */
    private var informationTime: Long = 0
    /**
     * Filled with the masked number by fetchPhoneNumber and emptied at the start of each fetch.
     */
    var userPhoneNumber = ""
    /**
     * Edited amounts set by the screen; null means none was entered, and the phone-code updates
     * also turn an unchanged amount into null.
     */
    var dailyLimitAmount: Long? = null
    var monthlyLimitAmount: Long? = null
    /**
     * The limits the server held when the screen loaded, kept to compare the edited amounts with
     * (the decompiled class calls them dailyLimitIndex and monthlyLimitIndex; every caller uses
     * these names).
     */
    var dailyLimitCount: Int? = null
    var monthlyLimitCount: Int? = null
    /**
     * Set from the FIDO initialization response together with qrImage; only requestFidoAuth writes
     * either one.
     */
    var rawdata = ""
    var qrImage = ""
    /**
     * Reception number of the current FIDO flow, overwritten by every requestFidoAuth call.
     */
    var receptionNumber: Long? = null
    /**
     * Non-null only when the last fetchPhoneNumber failed with a BankPayErrorResponse.
     */
    var userPhoneNumberErrorResult: BankPayErrorResponse? = null
    /**
     * The setting from the last successful fetchUsageLimitSetting; the phone-code updates compare
     * the edited amounts with its amounts.
     */
    private var usageLimitSetting: UsageLimitModel? = null

    fun requestFidoAuth(completion: (() -> Unit)?) {
        // The number comes from the current time in the receptionNumber pattern. Locale.JAPAN
        // keeps the output independent of the device locale. toLong throws if the pattern
        // produces anything but an optional sign and digits.
        // Stored before the request. updateUsageLimitWithFido sends this same value, so
        // requestFidoAuth must run first or null is sent.
        receptionNumber = SimpleDateFormat(DateFormatPattern.receptionNumber.pattern, Locale.JAPAN)
                    .format(Date()).toLong()
        // receptionNumber was just given a non-null value, so this block always runs.
        receptionNumber?.let {
            ApiService.getFidoAuthInitialization(it)
                .singleWithLoadingView()
                .subscribe({ response: FidoAuthInitializationResponse ->
                               // Both values are stored before completion runs, so completion can
                               // read them.
                               qrImage = response.data.qr_image
                               rawdata = response.data.rawdata
                               completion?.invoke()
                           }, { error ->
                               // Non-BankPayErrorResponse errors show no alert and never run completion.
                               (error as? BankPayErrorResponse)?.apply {
                                   rootContext.showAlert(message = error_detail_message)
                               }
                           })
                .addTo(disposables)
        }
    }

    fun requestPhoneAuth(completion: (() -> Unit)?) {
        // The elapsed time must exceed 300000 ms. At exactly 300000 ms the request is still
        // refused with the alert, and completion does not run.
        if (Date().time - informationTime > phoneAuthInterval) {
            // Example: after a success at time T, calls at T+299,999 ms and T+300,000 ms get the
            // minutes alert, and a call at T+300,001 ms is sent.
            ApiService.callPhoneAuth()
                .singleWithLoadingView()
                .subscribe({
                               // Set only on success, so a failed call does not start the waiting period.
                               informationTime = Date().time
                               completion?.invoke()
                           }, { error ->
                               (error as? BankPayErrorResponse)?.apply {
                                   rootContext.showAlert(message = error_detail_message)
                               }
                           })
                .addTo(disposables)
        } else {
            // Integer division: 300000 / 60000 gives "5" as the minutes shown.
            rootContext.showAlert(message = toFormattedString(R.string.msg847, (phoneAuthInterval / 60000).toString()))
        }
    }

    /**
     * completion receives null on success and the server error on failure; pin defaults to null.
     */
    fun updateUsageLimitWithPhoneAuthCode(verificationCode: String?, pin: String? = null, completion: ((BankPayErrorResponse?) -> Unit)? = null) {
        // Each amount is replaced by null when it equals the fetched setting's amount. If no
        // setting was fetched, it is compared with null. The same rule is applied to the monthly
        // amount.
        val dailyAmountOrNull = if (dailyLimitAmount == usageLimitSetting?.daily_limit_amount?.toLong()) null else dailyLimitAmount
        val monthlyAmountOrNull = if (monthlyLimitAmount == usageLimitSetting?.monthly_limit_amount?.toLong()) null else monthlyLimitAmount
        ApiService.settingOverUse(verificationCode = verificationCode,
                                  dailyLimitAmount = dailyAmountOrNull,
                                  monthlyLimitAmount = monthlyAmountOrNull,
                                  pin = pin)
            .singleWithLoadingView()
            .subscribe({
                           completion?.invoke(null)
                       }, { error ->
                           // Completion runs only for a BankPayErrorResponse. For any other error
                           // it never runs, and the caller gets no result.
                           (error as? BankPayErrorResponse)?.apply {
                               completion?.invoke(error)
                           }
                       })
            .addTo(disposables)
    }

    /**
     * completion receives the whole response, and BankPayErrorResponse failures become alerts.
     */
    fun fetchBankBalance(completion: ((BankBalanceResponse) -> Unit)?) {
        // This request is not wrapped in withLoadingView, unlike the other requests here.
        ApiService.getBankBalance()
            .subscribe({
                           completion?.invoke(it)
                       }, { error ->
                           (error as? BankPayErrorResponse)?.apply {
                               rootContext.showAlert(message = error_detail_message)
                           }

                       })
            .addTo(disposables)
    }

    fun updateUsageLimitWithFido(completion: ((BankPayErrorResponse?) -> Unit)?) {
        // Sends the stored amounts as they are, without the null substitution used by the
        // phone-code updates.
        ApiService.updateUsageLimitFido(receptionNumber = receptionNumber,
                                        dailyLimitAmount = dailyLimitAmount,
                                        monthlyLimitAmount = monthlyLimitAmount)
            .singleWithLoadingView()
            .subscribe({ _ ->
                           completion?.invoke(null)
                       }, { error ->
                           (error as? BankPayErrorResponse)?.apply {
                               completion?.invoke(error)
                           }
                       })
            .addTo(disposables)
    }

    /**
     * Unlike updateUsageLimitWithPhoneAuthCode, this checks the amounts against the Remote Config
     * maximums before calling the profiling variant of the request.
     */
    fun updateUsageLimitWithPhoneAuthCodeWithRiskCheck(verificationCode: String?, pin: String? = null, completion: ((BankPayErrorResponse?) -> Unit)? = null) {
        // Same null substitution as updateUsageLimitWithPhoneAuthCode. The limit checks below
        // apply to the result of this step.
        val dailyAmountOrNull = if (dailyLimitAmount == usageLimitSetting?.daily_limit_amount?.toLong()) null else dailyLimitAmount
        val monthlyAmountOrNull = if (monthlyLimitAmount == usageLimitSetting?.monthly_limit_amount?.toLong()) null else monthlyLimitAmount
        // Refuses amounts above the maximums the screen shows (Remote Config) before any request;
        // a maximum itself passes. A null amount skips the check, so an amount replaced by null
        // above is never refused here.
        if (dailyAmountOrNull != null && dailyAmountOrNull > RemoteConfigManager.getDouble(RemoteConfigManager.RemoteConfigDouble.MaxDailyPaymentLimitAmountInAppSetting).toLong()) {
            // The daily check comes first, so when both amounts are too high only the daily
            // message is delivered.
            completion?.invoke(BankPayErrorResponseModel(null, null, rootContext.getString(R.string.msg1209), null))
            // Returning here skips both the monthly check and the request.
            return
        }
        // Each maximum is read as a double and truncated by toLong. Example: a maximum of 500000.9
        // lets 500000 through and refuses 500001.
        if (monthlyAmountOrNull != null && monthlyAmountOrNull > RemoteConfigManager.getDouble(RemoteConfigManager.RemoteConfigDouble.MaxMonthlyPaymentLimitAmountInAppSetting).toLong()) {
            // The refusal is delivered through completion as a locally built error. No request is
            // sent and no loading view is shown.
            completion?.invoke(BankPayErrorResponseModel(null, null, rootContext.getString(R.string.msg1210), null))
            return
        }
        // Reached only when each amount is null or within its maximum.
        ApiService.settingOverUseWithProfiling(verificationCode = verificationCode,
                                               dailyLimitAmount = dailyAmountOrNull,
                                               monthlyLimitAmount = monthlyAmountOrNull,
                                               pin = pin)
            .singleWithLoadingView()
            .subscribe({
                           completion?.invoke(null)
                       }, { error ->
                           (error as? BankPayErrorResponse)?.apply {
                               completion?.invoke(error)
                           }
                       })
            .addTo(disposables)
    }

    fun fetchPhoneNumber(completion: (() -> Unit)?) {
        // Cleared before the request so a value from an earlier call cannot remain after a
        // failure.
        userPhoneNumber = ""
        userPhoneNumberErrorResult = null
        // Completion runs on success and on error. Callers must check
        // userPhoneNumberErrorResult to tell the two apart. A non-BankPayErrorResponse error
        // leaves the number empty and the error result null.
        ApiService.getPhoneNumber()
            .singleWithLoadingView()
            .subscribe({
                           // Only the masked form from the response is stored.
                           userPhoneNumber = it.data.masked_phone_number
                           completion?.invoke()
                       }, { error ->
                           (error as? BankPayErrorResponse)?.apply {
                               userPhoneNumberErrorResult = this
                           }
                           // Runs for every error type, unlike the error handlers of the other
                           // methods here.
                           completion?.invoke()
                       })
            .addTo(disposables)
    }

    /**
     * A failure leaves usageLimitSetting as it was and does not run completion.
     */
    fun fetchUsageLimitSetting(completion: ((UsageLimitResponse) -> Unit)?) {
        ApiService.getUsageLimit()
            .singleWithLoadingView()
            .subscribe({
                           // Stored before completion runs, so the update methods called from it
                           // already compare against this setting.
                           usageLimitSetting = it.data
                           completion?.invoke(it)
                       }, { error ->
                           (error as? BankPayErrorResponse)?.apply {
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            .addTo(disposables)
    }
}
