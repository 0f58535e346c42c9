/*
 * Shows the receipt for a mailed device-change code request. The time and number arrive in the
 * arguments Bundle written by newInstance, readArguments copies them into fields in onViewCreated,
 * and onStart formats them into two text views. Because onViewCreated runs before onStart, the
 * fields are filled before they are displayed. The close button and check both return to
 * LoginFragment.
 */
package app.auth.changedevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.rootContext as rootActivity
import app.login.LoginFragment
import app.ui.binding.ByMailModelChangeCodeIssueCompletionBinding
import app.util.DateFormatPattern
import app.util.reformatDateTime
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ByMailCompletionFragment : Fragment(), ConditionCheck {

    // ==== Property ====
    // View binding
    private var _binding: ByMailModelChangeCodeIssueCompletionBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView.
     */
    private val binding: ByMailModelChangeCodeIssueCompletionBinding
        get() {
            return _binding!!
        }

    /**
     * Empty until readArguments runs, and they stay empty if there is no Bundle or no matching
     * key.
     */
    private var receiptedAt: String = ""
    private var receiptNumber: String = ""

    // RxJavaリスナ解除用
    private val disposables = CompositeDisposable()

    // ==== Enum ====
    private enum class ArgumentKey(val key: String) {
        // Keys shared by newInstance, which writes the Bundle, and readArguments, which reads it.
        receiptedAt("receiptedAt"),
        receiptNumber("receiptNumber")
    }

    // ==== UI Event Listeners ====
    private fun closeScreen() {
        rootActivity.setRootContainer(
            LoginFragment(),
            0,
            transitionOut = R.anim.slide_out_bottom
        )
    }

    // ==== Arguments ====
    fun readArguments() {
        arguments?.also {
            // getString returns null for a missing key, and orEmpty turns that into an empty
            // string.
            receiptedAt = it.getString(ArgumentKey.receiptedAt.key).orEmpty()
            receiptNumber = it.getString(ArgumentKey.receiptNumber.key).orEmpty()
        }
    }

    // ==== Override functions ====
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ByMailModelChangeCodeIssueCompletionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Initialize Close Button
        binding.byMailModelChangeCodeIssueCompletionClose.throttleClicks().
            subscribe {
                closeScreen()
            }.addTo(disposables)

        // Initialize View
        binding.receiptedAt.text =
            getFormattedString(
                R.string.msg1206,
                receiptedAt.reformatDateTime(DateFormatPattern.dateWithTimeInJaWithoutMillis.pattern)
            )
        // The receipt time is reformatted to the Japanese date-with-time pattern, while the number
        // is inserted as is, each into its own format string.
        binding.receiptNumber.text = getFormattedString(R.string.msg1207, receiptNumber)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(
            PageName.byMailModelChangeCodeIssueCompletion.rawValue
        )

        // Read argument
        readArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes the !! accessor fail fast once the view is gone.
        _binding = null
    }

    override fun check(): Boolean {
        // Same transition as the close button.
        closeScreen()
        return false
    }

    // ==== Other functions ====
    fun newInstance(argument: ByMailCompletionFragment.Argument): ByMailCompletionFragment {
        // Can be called on any instance; it returns a separate new fragment and leaves the
        // receiver's own fields untouched.
        val fragment = ByMailCompletionFragment()

        // Set argument
        Bundle().also {
            it.putString(ArgumentKey.receiptedAt.key, argument.receiptedAt)
            it.putString(ArgumentKey.receiptNumber.key, argument.receiptNumber)

            // The arguments are set before the fragment is attached, so they are kept when the
            // fragment is recreated.
            fragment.arguments = it
        }

        return fragment
    }

    /**
     * Its empty-string defaults match what readArguments falls back to.
     */
    data class Argument(
        val receiptedAt: String = "",
        val receiptNumber: String = ""
    )
}
