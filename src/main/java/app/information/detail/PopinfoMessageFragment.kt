/*
 * Displays one popinfo message stored by the popinfo SDK. In onViewCreated the id from
 * setPopinfoId is parsed to a Long, and the message is read with PopinfoUtils.getPopinfoMessage.
 * bindMessage then routes the message to a plain TextView or a WebView by its content type. Links
 * tapped inside the HTML are not loaded in place: PopinfoWebViewClient opens each one in a new
 * WebViewFragment on rootContext. The back button and check() share navigateBack.
 */
package app.information.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import app.webview.WebViewFragment
import jp.iridge.popinfo.sdk.PopinfoUiUtils
import jp.iridge.popinfo.sdk.PopinfoUtils
import jp.iridge.popinfo.sdk.data.PopinfoMessage
import jp.iridge.popinfo.sdk.exception.InvalidArgumentException
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as openFragmentWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PopinfoMessageFragment : Fragment(), ConditionCheck {

    private var popinfoId: String? = null

    // State
    private fun navigateBack() {
        fragmentManager?.popBackStack()
        rootContext.removeContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // View
    private fun setupBackButton() = view?.findViewById<ImageButton>(R.id.popinfo_imgbtn_back)?.run {
        // The tap goes through check(), so the button and the ConditionCheck path leave the screen
        // the same way.
        setOnClickListener {
            check()
        }
    }

    private fun bindMessage(message: PopinfoMessage) {
        view?.findViewById<TextView>(R.id.popinfo_message_title)
            ?.text = message.title

        view?.findViewById<TextView>(R.id.popinfo_message)
            ?.run {
                // The view is hidden first and shown only for text/plain or an empty content type,
                // so any other type leaves it hidden.
                visibility = View.GONE

                if (TextUtils.equals(message.contentType, "text/plain") || TextUtils.isEmpty(message.contentType)) {
                    setText(message.content)
                    visibility = View.VISIBLE
                }

            }

        view?.findViewById<WebView>(R.id.popinfo_html_message)
            ?.run {
                // Only text/html makes the WebView visible (inside setupHtmlContent), so a content
                // type matching neither branch shows no body at all.
                visibility = View.GONE

                if (TextUtils.equals(message.contentType, "text/html")) {
                    setupHtmlContent(this, message)
                }
            }

        val id = message.id
        val url = message.url
        view?.findViewById<Button>(R.id.popinfo_open_url)?.run {
            // The button is switched to visible only for a non-negative id with a non-empty url,
            // and it is never hidden here. The click listener is attached in every case.
            if (id >= 0 && (TextUtils.isEmpty(url) == false)) {
                visibility = View.VISIBLE
            }
            setOnClickListener {
                try {
                    PopinfoUiUtils.openUrl(rootContext, url, id)
                } catch (e: InvalidArgumentException) {
                    // nop.
                }
            }
        }
    }

    private fun setupHtmlContent(webView: WebView, message: PopinfoMessage) {
        webView.visibility = View.VISIBLE
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

        val encoding = "UTF-8"
        // With a null base URL the HTML is loaded as data in UTF-8. The settings below enable
        // JavaScript and fit the page to the screen width through overview mode and a wide
        // viewport.
        webView.loadDataWithBaseURL(null, message.content, "text/html", encoding, null)

        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setGeolocationEnabled(true)
        }

        webView.webChromeClient = PopinfoChromeClient()
        webView.webViewClient = PopinfoWebViewClient()
    }

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_detail_popinfo_information, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.informationDetail.rawValue)

        setupBackButton()
        // A null or non-numeric id makes toLongOrNull return null, so bindMessage is never called
        // and only the inflated layout remains.
        popinfoId?.toLongOrNull()?.let { id ->
            bindMessage(PopinfoUtils.getPopinfoMessage(rootContext, id))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        rootContext.removeContainer(this)
    }

    // Model
    fun setPopinfoId(popinfoId: String?) {
        this.popinfoId = popinfoId
    }

    // Condition
    override fun check(): Boolean {
        navigateBack()
        return false
    }

    // WebView
    class PopinfoWebViewClient : WebViewClient() {
        /**
         * Every navigation from the page is handed to a new WebViewFragment with navigation
         * enabled and an empty title, slid in from the bottom. Returning true keeps this WebView
         * from loading the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            super.shouldOverrideUrlLoading(view, url)
            return WebViewFragment().apply {
                this.url = url

                isNavigationEnabled = true
                title = ""

                rootContext.openFragmentWithAnimation(this, R.anim.slide_in_bottom, 0)
            }.let { true }
        }
    }

    class PopinfoChromeClient : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            // Grants geolocation to every requesting origin without retaining the decision, so
            // each later request reaches this callback again.
            callback.invoke(origin, true, false)
        }
    }
}
