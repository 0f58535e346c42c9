/*
 * Shows a lock screen with a message and a reload button. Tapping reload requests direct-bank
 * settings from ApiService behind a loading view. A successful response reports true through the
 * completion callback, while a BankPayErrorResponse failure replaces the label text with its
 * detail message. The message and callback travel in a serialized Args that create stores in the
 * fragment arguments, and onViewCreated copies them into fields.
 */
package app.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.util.setLockRemainNumber
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.DirectBankResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.PlaceholderFragment
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import java.io.Serializable

class AppLockFragment : PlaceholderFragment() {

    /**
     * Carries the text for the lock label and the callback that receives the unlock result;
     * onViewCreated reads both once.
     */
    class Args(
        private val errorMessage: String = "",
        private val didComplete: ((Boolean) -> Unit)? = null
    ) : Serializable {

        fun getErrorMessage(): String {
            return errorMessage
        }

        fun getDidComplete(): ((Boolean) -> Unit)? {
            return didComplete
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Args) return false
            if (errorMessage != other.errorMessage) return false
            // Lambda instances normally compare by identity, so two Args with the same text but
            // separately created callbacks are unequal.
            if (didComplete != other.didComplete) return false
            return true
        }

        override fun hashCode(): Int {
            var result = errorMessage.hashCode()
            // Uses the usual 31-multiplier combination; a null callback contributes 0.
            result = 31 * result + (didComplete?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Args(errorMessage=$errorMessage, didComplete=$didComplete)"
        }
    }

    companion object {

        /**
         * Stores args under the same key that onViewCreated reads back.
         */
        fun create(args: Args): AppLockFragment {
            return AppLockFragment().apply {
                this.arguments = Bundle().apply {
                    putSerializable("app_lock_fragment_args", args)
                }
            }
        }
    }

    private val disposables = CompositeDisposable()
    private var errorMessage: String? = null
    /**
     * notifyResult is only ever called with true, after a successful load; nothing in this class
     * passes false.
     */
    private var onResult : ((Boolean) -> Unit)? = null

    fun setOnResult(onResult : ((Boolean) -> Unit)?) {
        this.onResult = onResult
    }

    private fun notifyResult(result : Boolean) {
        this.onResult?.invoke(result)
    }

    fun setErrorMessage(errorMessage: String?) {
        this.errorMessage = errorMessage
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.common_app_lock_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.appLock.rawValue)

        // The nested lets skip both setters when there are no arguments or the key is missing or
        // holds null.
        arguments?.let {
            (it.getSerializable("app_lock_fragment_args") as Args?)?.let {
                this.setErrorMessage(it.getErrorMessage())
                this.setOnResult(it.getDidComplete())
            }
        }
        // After this, a later onViewCreated finds no arguments and keeps the values already copied
        // into the fields.
        arguments = null

        val errorMessageView : TextView? = view.findViewById(R.id.lockMessageLabel)
        errorMessageView?.apply {
            // A null errorMessage leaves the label showing empty text.
            text = this@AppLockFragment.errorMessage
        }
    }

    override fun onStart() {
        super.onStart()

        var keyLock = KeystoreCrypto()
        // Each start passes Constants.lockAttemptMaxNumber to setLockRemainNumber on a new
        // KeystoreCrypto.
        keyLock.setLockRemainNumber(Constants.lockAttemptMaxNumber)
        view?.run {
            val reloadButton : Button? = view?.findViewById(R.id.reloadButton)
            reloadButton?.apply {
                // throttleClicks may return null, and then no subscription is made or stored.
                val d = this.throttleClicks()?.subscribe {
                    onReloadClicked(it)
                }
                if (d != null) {
                    disposables.add(d)
                }
            }
        }
    }

    private fun onReloadClicked(v: Unit) {
        this.loadDirectBank()
    }

    private fun loadDirectBank() {
        // The loading view wraps the request, and the two lambdas route success and failure to the
        // handlers below.
        val d = ApiService.getDirectBank(ignore = true).withLoadingView().subscribe(
            { response -> onDirectBankLoaded(response) },
            { throwable -> onDirectBankError(throwable) }
        )
        // Puts the request in the same container that holds the click subscription.
        d.addTo(disposables)
    }

    // The lock has been released
    private fun onDirectBankLoaded(response: DirectBankResponse) {
        this.notifyResult(true)
    }

    private fun onDirectBankError(t: Throwable) {
        var response : BankPayErrorResponse? = null
        // Only BankPayErrorResponse errors change the label; any other throwable leaves the
        // current message in place.
        if (t is BankPayErrorResponse) {
            response = t
        }
        response?.apply {
            // Looks the label up again on the current view; if the view is gone, the safe calls
            // make this do nothing.
            view?.findViewById<TextView>(R.id.lockMessageLabel)?.text = error_detail_message
        }
    }
}
