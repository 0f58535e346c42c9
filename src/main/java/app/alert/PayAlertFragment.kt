/*
 * Shows an alert with a shop name passed in through Args, and removes itself from the root
 * activity's container when its close image is tapped. Callers create it and chain withArgs, which
 * stores Args in the arguments bundle under argsKey. onViewCreated copies the shop name out,
 * clears the arguments and calls bindViews. bindViews fills the text view and subscribes to the
 * close button, keeping the subscription in disposables.
 */
package app.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import app.util.click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView

class PayAlertFragment : Fragment(), ConditionCheck {
    private var shopName = ""
    private val argsKey = "payb_inquiry_alert_fragment_args"
    data class Args(
        val shopName: String = ""
    ): Serializable

    /**
     * Returns the same instance so it can be chained after construction. A null args leaves
     * arguments as they were, so shopName stays empty unless arguments were set elsewhere.
     */
    fun withArgs(args: Args?) : PayAlertFragment {
        if (args != null) {
            this.arguments = Bundle().apply { putSerializable(argsKey, args) }
        }
        return this
    }

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getSerializable(argsKey)?.let {
            // The cast assumes anything under argsKey is an Args, as withArgs writes it.
            shopName = (it as Args).shopName
        }

        // From here on, shopName holds the only copy of the value read from Args.
        arguments = null

        bindViews()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? =
            inflater.inflate(R.layout.payb_inquiry_alert_fragment, container, false)

    private fun bindViews() {
        val view = this.view

        // The null check guards against a missing view.
        if (view == null) return

        val shopNameText = view.findViewById<TextView>(R.id.shop_name)
        shopNameText?.text = shopName


        val closeButton = view.findViewById<GlideImageView>(R.id.alert_close_btn)
        // click() may return null, in which case nothing is subscribed.
        closeButton?.click()?.subscribe { close() }?.addTo(disposables)
    }

    /*
     * 閉じるボタンタップ
     */
    private fun close() {
        rootContext.removeContainerOnMe(this)
    }

    override fun check(): Boolean = false
}
