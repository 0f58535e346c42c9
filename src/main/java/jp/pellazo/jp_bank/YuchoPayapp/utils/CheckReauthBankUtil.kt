/*
 * Fetches a one-time code from ApiService, then slides in PaymentSettingWebFragment carrying it;
 * the fragment's dismiss callback is what hands control back. Subscriptions go into this object's
 * own disposables, and results are handled on the main thread.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import android.os.Bundle
import app.context.rootContext
import app.payment.setting.PaymentSettingWebFragment
import app.util.singleWithLoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * 銀行口座の再認証画面（口座登録Webページ）を開く。
 *
 * The bank link is renewed on the same register_bank page the payment settings use, opened with
 * a fresh one-time code. completion runs once that page has been closed.
 */
object CheckReauthBankUtil {
    private val disposables = CompositeDisposable()

    fun openReAuthModal(completion: () -> Unit) {
        ApiService.getSystemOnetimeCode().singleWithLoadingView()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val fragment = PaymentSettingWebFragment()
                // The "onetimeCode" key is the one PaymentSettingWebFragment reads in onCreate.
                fragment.arguments = Bundle().apply { putString("onetimeCode", response.data.onetime_code) }
                // completion fires when the page is dismissed, not when it is shown.
                fragment.setDismissCallback(completion)
                rootContext.setContainerOnMe(fragment, R.anim.slide_in_bottom, R.anim.slide_out_top)
            }, { error ->
                (error as? BankPayErrorResponse)?.error_detail_message?.let {
                    rootContext.showAlert(message = it)
                }
                // completion also runs when the code cannot be fetched, so a caller such as
                // BankReauthHelper still goes on to its re-check instead of waiting forever.
                completion()
            })
            .addTo(disposables)
    }
}
