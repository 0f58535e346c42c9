/*
 * Shows the user's bank balance in a bottom sheet. When the view is created, it logs a screen view
 * and requests the balance from ApiService behind a loading view, then branches on the response. A
 * balance fills in the amount, the fetch time and the auto-financing row. An account without a
 * balance shows an alert, a missing bank account opens the reauthentication alert, and a failed
 * request shows the error detail or just closes. Every subscription goes into one
 * CompositeDisposable, which is cleared in onDestroyView.
 */
package app.ui.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import app.alert.ReauthAlertFragment
import app.context.localizable
import app.context.rootContext
import app.ui.bottomsheet.BottomSheetHostFragment
import app.util.DateFormatPattern
import app.util.formatDate
import app.util.click
import app.util.underline
import app.util.singleWithLoadingView as withLoadingView
import app.util.formatYen
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.CheckReauthBankUtil

class BalanceBottomDialog : BottomSheetHostFragment() {
  /**
   * Holds the balance request and the close-link click, so neither callback outlives the view.
   */
  private val disposables = CompositeDisposable()

  override fun onCreateView(inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.balance_bottom_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    AnalyticsTracker.logScreenView(PageName.balance.rawValue)
    // Running inside view makes each findViewById resolve against this fragment's inflated layout.
    view.run {
      ApiService.getBankBalance()
          .withLoadingView()
          .subscribe({ response ->
            if (response.data.has_bank_account) {
              response.data.bank_balance?.let {
                findViewById<TextView>(R.id.balance).text = formatYen(it)
                // The time shown is the device clock when the response arrived, after a localized
                // label, not a time sent by the server.
                findViewById<TextView>(R.id.update_time).text =
                    localizable(R.string.msg1044) + Date().formatDate(DateFormatPattern.dateWithTime.pattern)

                // 毎月自動融資利用可否をもとに表示制御
                if (response.data.enabled_overdraft_from_bank == true &&
                    response.data.enabled_overdraft_from_ginkopay == true) {
                  // The row is visible only when both flags are exactly true. A null or false in
                  // either one hides it.
                  findViewById<ConstraintLayout>(R.id.auto_financing_group).visibility = View.VISIBLE
                }else{
                  findViewById<ConstraintLayout>(R.id.auto_financing_group).visibility = View.GONE
                }
                // The balance and close areas become visible only once a balance has arrived.
                findViewById<ConstraintLayout>(R.id.balance_area).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.close_area).visibility = View.VISIBLE
              } ?: run {
                // A null or empty server message falls back to a localized text. Dismissing the
                // alert closes the sheet.
                val message = if (response.data.message.isNullOrEmpty()) {
                  localizable(R.string.msg1048)
                } else {
                  response.data.message
                }
                rootContext.showAlert(message = message) {
                  close()
                }
              }
            } else {
              // With no bank account, the reauth alert is stacked over this sheet with no
              // transition. Closing it closes the sheet; completing it opens the reauth modal,
              // whose callback also closes the sheet.
              rootContext.setContainerOnMe(ReauthAlertFragment().withArgs(
                  ReauthAlertFragment.Args(
                      didClose = {
                        close()
                      }, didComplete = {
                    CheckReauthBankUtil.openReAuthModal {
                      close()
                    }
                  })), FragmentTransaction.TRANSIT_NONE, FragmentTransaction.TRANSIT_NONE)
            }
          }, { error ->
            (error as? BankPayErrorResponse)?.run {
              // Only a BankPayErrorResponse has a detail message to show. Any other error closes
              // the sheet without an alert.
              rootContext.showAlert(message = error_detail_message) {
                close()
              }
            } ?: run {
              close()
            }

          }).addTo(disposables)
      findViewById<TextView>(R.id.close_text)?.run {
        // The close link shows its localized label underlined.
        text = localizable(R.string.msg1003).underline()
        click().subscribe {
          close()
        }.addTo(disposables)
      }
    }
  }

  override fun onDestroyView() {
    // Clearing before super stops pending callbacks before the view is torn down. The container
    // stays usable if the view is created again.
    disposables.clear()
    super.onDestroyView()
  }
}
