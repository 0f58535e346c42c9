/*
 * Final screen of account deletion. It logs its screen view and then waits on its single button.
 * Each click replaces the root container with the pre-login start screen and then removes the
 * other containers, in that order. check() only returns false, so it performs no navigation of its
 * own.
 */
package app.account.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import app.login.StartFragment
import app.util.throttleClicks as click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers as deleteAllOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class DeleteAccountCompletionFragment :
    Fragment(),
    ConditionCheck {

    // region Variable
    private val disposables = CompositeDisposable()
    // endregion

    // region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.deleteAccountCompletion.rawValue)

        val button = view.findViewById<LeafButton>(R.id.delete_account_completion_button)

        // The subscription is added to disposables. Each emitted click runs both navigation calls
        // in order: the start screen becomes the root first, and the remaining containers are
        // removed after it.
        button.click()
            .subscribe {
                // Go back to the screen shown before login
                rootContext.setRootContainer(StartFragment())
                rootContext.deleteAllOnMe()
            }.addTo(disposables)
    }
    // endregion

    // region ConditionCheck

    override fun check(): Boolean = false

    // endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.delete_account_completion_fragment, container, false)
}
