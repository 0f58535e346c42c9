/*
 * Shows a re-authentication prompt with a help link, an OK button and a cancel path. Callers pass
 * Args through withArgs, which stores them in the arguments bundle; onViewCreated copies the
 * message choice and both callbacks into fields, clears the arguments and calls bindViews.
 * bindViews picks the message, builds an underlined green link that opens a help web view, and
 * wires OK to completed and both the cancel button and the background to tapCloseButton. Both
 * paths end in close, which records through setDidShowReauthAlert that the alert was shown before
 * removing the fragment from the root container.
 */
package app.alert

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.context.color
import app.context.localizable
import app.context.rootContext
import app.util.click
import app.util.setDidShowReauthAlert
import app.webview.WebViewFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl

class ReauthAlertFragment : Fragment() {
    data class Args(
        val isShowRichDialog: Boolean = false,
        val didComplete: (() -> Unit)? = null,
        val didClose: (() -> Unit)? = null,
    ) : Serializable

    fun withArgs(args: Args?): ReauthAlertFragment {
        if (args != null) {
            this.arguments = Bundle().apply { putSerializable(argsKey, args) }
        }
        return this
    }

    private var showRichDialog = false
    /**
     * These start as no-op lambdas, but reading Args replaces them with didComplete and didClose,
     * which may be null. The calls use ?. so a null callback is skipped.
     */
    private var onCompleted: (() -> Unit)? = {}
    private var onClosed: (() -> Unit)? = {}

    private val argsKey = "reauth_alert_fragment_args"

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getSerializable(argsKey)?.let {
            showRichDialog = (it as Args).isShowRichDialog
            onCompleted = it.didComplete
            onClosed = it.didClose
        }

        arguments = null

        bindViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.reauth_alert_fragment, container, false)

    private fun bindViews() {
        val view = this.view
        if (view == null) return

        // The rich variant keeps the title and shows msg1054; the plain variant hides the title
        // and shows msg1047.
        if (showRichDialog) {
            view.findViewById<TextView>(R.id.alert_message)?.text = localizable(R.string.msg1054)
        } else {
            view.findViewById<TextView>(R.id.alert_title)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.alert_message)?.text = localizable(R.string.msg1047)
        }

        view.findViewById<TextView>(R.id.alert_link)?.let {
            val content = localizable(R.string.msg1059)
            val link = localizable(R.string.msg243)
            // The link text is appended after the lead-in, so both spans start at content.length.
            // For example, a 12-character lead-in and a 4-character link give the range 12 to 16,
            // covering only the link.
            val spannable = SpannableString(content + link)

            spannable.setSpan(UnderlineSpan(), content.length, content.length + link.length, 0)
            spannable.setSpan(
                ForegroundColorSpan(R.color.kelleyGreen.color),
                content.length,
                content.length + link.length,
                0
            )

            it.text = spannable
            // The whole TextView responds to taps, not only the underlined part.
            it.click()?.subscribe {
                val webView = WebViewFragment().apply {
                    this.url = ContentsUrl.helpReauth.rawValue
                    this.allowedDomains = listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
                    this.isDisabledEnter = true
                    this.title = localizable(R.string.msg048)
                }
                // The web view is pushed onto the root container above this alert, which stays in
                // place behind it.
                rootContext.setContainerOnMe(webView, R.anim.slide_in_bottom, R.anim.slide_out_top)
            }?.addTo(disposables)
        }

        view.findViewById<TextView>(R.id.ok_button)?.let {
            it.click()?.subscribe { completed() }?.addTo(disposables)
        }

        view.findViewById<TextView>(R.id.ng_button)?.let {
            it.click()?.subscribe { tapCloseButton() }?.addTo(disposables)
        }

        // A tap on the background counts as cancel, with the same effect as the cancel button.
        view.findViewById<ConstraintLayout>(R.id.alert_background)?.let {
            it.click()?.subscribe { tapCloseButton() }?.addTo(disposables)
        }
    }

    /*
     * 再認証する
     * */
    private fun completed() {
        // On OK, the caller's callback runs before the alert is removed.
        onCompleted?.invoke()
        close()
    }

    /*
     * 閉じるボタンタップ
     */
    private fun tapCloseButton() {
        // On cancel, the order is the reverse of completed: the alert is removed first, then the
        // caller's callback runs.
        close()
        onClosed?.invoke()
    }

    /*
     * 閉じる
     */
    private fun close() {
        // Both OK and cancel pass through here, so the flag is set to true whichever the user
        // chooses.
        setDidShowReauthAlert(rootContext, true)
        rootContext.removeContainerOnMe(this)
    }
}
