/*
 * Shows the account-deletion web page through the inherited WebViewFragment and sends the user
 * either on to a confirmation screen or back to the home screen's configuration tab. The base
 * class reads url, title, icon, back flag and allowed domains from the overridden properties, and
 * the @JvmName-renamed get and set methods expose the same backing values. onViewCreated logs the
 * screen view and connects the delete button's clicks to openConfirmDialog. The back action
 * replaces the root container with HomeFragment opened at the configuration index.
 */
package app.account.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.webview.WebViewFragment
import app.context.getColor
import app.context.localizable as getString2
import app.context.rootContext
import app.home2.HomeFragment
import app.home.HomeFragment as HomeTab
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class DeleteAccountFragment : WebViewFragment() {

    /**
     * Holds the delete-button click subscription made in onViewCreated.
     */
    private val disposables = CompositeDisposable()
    /**
     * Starting page; setUrl can replace it later.
     */
    override var url: String = ContentsUrl.deleteAcount.rawValue
    /**
     * Backing list for allowedDomains and for getItems/setItems; it is empty until something
     * assigns it.
     */
    private var items: List<String> = listOf()
    override var isBackEnabled = true
    override var title = getString2(R.string.msg1181)
    override val iconRes = R.mipmap.item_arrow_left


    /**
     * One lambda per instance: backAction and getBackAction both return this same object, so every
     * back path ends in openConfiguration.
     */
    private val onBack: (() -> Unit)? = {
        openConfiguration()
    }
    override val backAction: (() -> Unit)? get() = onBack
    override var allowedDomains: List<String>
        get() = items
        set(value) { items = value }
    @JvmName("getBackActionValue")
    fun getBackAction(): (() -> Unit)? {
        return onBack
    }

    @JvmName("getUrlValue")
    fun getUrl(): String {
        return this.url
    }

    @JvmName("getIconResValue")
    fun getIconRes(): Int {
        return this.iconRes
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.delete_account_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.deleteAccount.rawValue)

        // The button is looked up through rootContext; if it is not found, no click is wired and
        // only the page is shown.
        val deleteButton = rootContext.findViewById<LeafButton>(R.id.delete_account_button)
        if(deleteButton!=null){
            deleteButton.setBackgroundColor(getColor(R.color.kelleyGreen))
            deleteButton.isEnabled = true
            // Each click emits Unit, which is forwarded to openConfirmDialog; the subscription is
            // added to disposables.
            deleteButton.clicks()
                    .subscribe{ openConfirmDialog(it) }
                    .addTo(this.disposables)
        }

    }

    private fun openConfirmDialog(unit: Unit) {
        // Hands a new DeleteAccountConfirmFragment to setContainerOnMe with the slide-in-right and
        // slide-out-left pair.
        rootContext.setContainerOnMe(
                DeleteAccountConfirmFragment(),
                R.anim.slide_in_right, R.anim.slide_out_left
        )
    }

    private fun openConfiguration() {
        // Uses the mirror animation pair of openConfirmDialog, and passes an argument that selects
        // the configuration screen index of HomeFragment.
        rootContext.setRootContainer(
                HomeFragment().withArgument(
                        HomeFragment.Argument(HomeTab.ScreenIndex.configuration)
                ),
                R.anim.slide_in_left, R.anim.slide_out_right
        )
    }



    @JvmName("getItemsValue")
    fun getItems(): List<String> {
        return this.items
    }

    @JvmName("isBackEnabledValue")
    fun isBackEnabled(): Boolean {
        return this.isBackEnabled
    }

    @JvmName("setBackEnabledValue")
    fun setBackEnabled(isEnabled: Boolean) {
        this.isBackEnabled = isEnabled
    }

    @JvmName("setUrlValue")
    fun setUrl(newUrl: String) {
        this.url = newUrl
    }

    @JvmName("setTitleValue")
    fun setTitle(newTitle: String) {
        this.title = newTitle
    }

    @JvmName("setItemsValue")
    fun setItems(newItems: List<String>) {
        this.items = newItems
    }

    @JvmName("getTitleValue")
    fun getTitle(): String {
        return this.title
    }
}
