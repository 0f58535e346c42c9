/*
 * Hosts one CustomWebView page whose behaviour comes from open members set before the view is
 * created, since onViewCreated reads them once to set up the toolbar, the enter key and the first
 * load. A WebViewClient sends every navigation through openOutside, which either lets the web view
 * load it or hands it to another app. The same client flips isLoading and the progress bar as
 * pages start and finish. onResume reads isLoading to decide on a reload, the back key reaches
 * backHandler through check, and close picks how to leave based on the fragment's container id.
 */
package app.webview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.dismiss
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.webView.CustomWebView

/**
 * Shows one web page (help, FAQ, terms, the bank's registration page...) under a toolbar with a
 * title and a close or back icon. Callers set the members before the fragment is shown:
 * - url: the page loaded first
 * - allowedDomains: pages of these origins open inside; other links go to the browser (empty: all inside)
 * - title / iconRes: the toolbar's title and navigation icon
 * - backAction: what the navigation icon does (null: this screen is closed)
 * - isNavigationEnabled: the toolbar is shown; isClosable: its navigation icon is shown
 * - isBackEnabled: the back key goes back in the page history first; with none, it does what the
 *   navigation icon does. isReloadable: the page is loaded again each time the screen comes back
 *   to the front
 * - isDisabledEnter: the keyboard's enter (GO) key does not submit the page's forms
 * - backHandler: answers RootActivity's back key (false keeps the screen)
 * Subclasses may inflate their own layout as long as it holds the views of common_web_view_fragment.
 */
open class WebViewFragment : Fragment(), ConditionCheck {

    open var url: String = ""
    open var allowedDomains: List<String> = listOf()
    open var title: String = ""
    open val iconRes: Int = R.mipmap.item_close_green
    open val backAction: (() -> Unit)? = null

    /**
     * Set in onPageStarted and cleared in onPageFinished; onResume skips the reload while a page
     * is still loading.
     */
    open var isLoading: Boolean = false
    open var isClosable: Boolean = true
    open var isReloadable: Boolean = false
    open var isBackEnabled: Boolean = false
    open var isNavigationEnabled: Boolean = true
    open var isDisabledEnter: Boolean = false

    /**
     * The web view is looked up on each press, so with no view the key goes straight to backAction
     * or close.
     */
    open val backHandler: () -> Boolean = {
        val webView = view?.findViewById<WebView>(R.id.common_web_view)
        if (isBackEnabled && webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            (backAction ?: ::close).invoke()
        }
        false
    }

    /**
     * check only forwards to backHandler, so overriding backHandler also changes what check
     * returns.
     */
    override fun check(): Boolean = backHandler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_web_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar is set up only here, so later changes to title, isClosable or
        // isNavigationEnabled do not show until the view is created again.
        view.findViewById<Toolbar>(R.id.common_web_view_navigation_toolbar)?.let { toolbar ->
            toolbar.visibility = if (isNavigationEnabled) View.VISIBLE else View.GONE
            toolbar.title = title
            if (isClosable) {
                toolbar.setNavigationIcon(iconRes)
                // Without isClosable no navigation listener is set at all; the back key still
                // closes through backHandler.
                toolbar.setNavigationOnClickListener { (backAction ?: ::close).invoke() }
            }
        }

        val progress = view.findViewById<ProgressBar>(R.id.common_web_view_progress)
        // Without the web view the rest is skipped: no settings, no client and no load.
        val webView = view.findViewById<CustomWebView>(R.id.common_web_view) ?: return
        webView.setDisabledEnterKey(isDisabledEnter)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Both overrides route to openOutside: the request overload runs on newer Android versions
        // and the String one on older ones.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return openOutside(request.url.toString())
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return openOutside(url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isLoading = true
                progress?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                isLoading = false
                progress?.visibility = View.GONE
            }
        }
        // url is read once here; changing it afterwards does not load a new page.
        webView.loadUrl(url)
    }

    private var hasResumed = false

    override fun onResume() {
        super.onResume()
        // The first resume follows the first load; only later ones reload.
        if (isReloadable && hasResumed && !isLoading) {
            view?.findViewById<WebView>(R.id.common_web_view)?.reload()
        }
        hasResumed = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootContext.removeContainer(this)
    }

    /**
     * Links outside allowedDomains are handed to the browser; true means the web view does not load it.
     */
    private fun openOutside(link: String): Boolean {
        if (allowedDomains.isEmpty() || allowedDomains.any {
                // Entry E matches when the link starts with E and either E ends in a slash, the
                // link ends right after E, or it goes on with /, ? or #. So E/a, E?q=1 and E#top
                // stay inside, while Ex opens outside.
                link.startsWith(it) && (it.endsWith("/") || link.length == it.length || link[it.length] in "/?#")
            }) {
            return false
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        return true
    }

    /**
     * A page shown with present() sits in root_container and is dismissed; one stacked with
     * setContainerOnMe is taken out of its own container.
     */
    private fun close() {
        // A fragment's id is the id of the container view it was added to, which tells the two
        // ways of showing it apart.
        if (id == R.id.root_container) {
            rootContext.dismiss()
        } else {
            rootContext.removeContainerOnMe(this, 0, R.anim.slide_out_bottom)
        }
    }
}
