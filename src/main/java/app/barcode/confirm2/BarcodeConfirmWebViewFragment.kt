/*
 * Shows a web confirmation page for a registered barcode and lets the user go on to the payment
 * confirm screen or back to the home screen's QR read tab. withArgument must run before the
 * fragment is added, because onCreate first reads the model from the arguments and then uses its
 * company type to pick the page URL. After the view exists, onViewCreated wires the confirm
 * button. That button forwards the same model to the next screen, and its click subscription is
 * kept in disposables.
 */
package app.barcode.confirm2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.barcode.confirm.QrPaymentConfirmFragment as BarcodeConfirmFragment
import app.webview.WebViewFragment
import app.context.getColor
import app.context.localizable as getString2
import app.context.rootContext
import app.home2.HomeFragment
import app.qrcode.QrPaymentFragment
import app.home.HomeFragment.ScreenIndex
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.CompanyType

class BarcodeConfirmWebViewFragment: WebViewFragment() {

    /**
     * Empty until onCreate chooses the page from the company type.
     */
    override var url: String = ""

    override var allowedDomains: List<String> = listOf()

    override var isNavigationEnabled = true

    override var title: String = getString2(R.string.msg225)

    // Returns to the QR read tab of the home screen
    override val backAction: (() -> Unit)? = {
        rootContext.setRootContainer(
            HomeFragment()
                .withArgument(
                    HomeFragment.Argument(
                        ScreenIndex.qrRead,
                        QrPaymentFragment.Argument(
                            QrPaymentFragment.TabIndex.QrRead,
                            false)
                    )
                ),
            R.anim.slide_in_top,
            R.anim.slide_out_bottom
        )
    }

    /**
     * Set only by readArguments, and read both in onCreate and on each confirm click, so it must
     * be set before either of those runs.
     */
    private lateinit var barcodeRegisterModel: BarcodeRegisterModel

    /**
     * Holds the confirm button's click subscription from bindConfirmButton.
     */
    private val disposables = CompositeDisposable()

    private fun bindConfirmButton() {
        // The button is looked up through rootContext rather than this fragment's own view; if the
        // lookup finds nothing, no click handler is attached.
        val button: LeafButton? = rootContext.findViewById(R.id.confirmButton)
        if (button != null) {
            button.setBackgroundColor(getColor(R.color.kelleyGreen))
            button.isEnabled = true
            button.clicks()
                .subscribe {
                    // Each click replaces the root container, passing this fragment and the Unit
                    // value emitted by the click.
                    navigateToConfirm(this, it)
                }
                .addTo(disposables)
        }
    }

    private fun navigateToConfirm(fragment: BarcodeConfirmWebViewFragment, value: Unit) {
        // The model that chose this page is handed on unchanged, so the confirm screen works on
        // the same barcode.
        rootContext.setRootContainer(
            BarcodeConfirmFragment().withArgument(
                BarcodeConfirmFragment.Argument(
                    fragment.barcodeRegisterModel
                )
            ),
            R.anim.slide_in_top,
            R.anim.slide_out_bottom
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that the view hierarchy exists before the button lookup.
        this.bindConfirmButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the when below, since the when reads barcodeRegisterModel.
        this.readArguments()

        // The page shown depends on the company type of the registered barcode
        url = when(barcodeRegisterModel.company_type) {
            CompanyType.dsk.rawValue -> {
                ContentsUrl.barcodeConfirm.rawValue
            }
            CompanyType.cns.rawValue -> {
                ContentsUrl.barcodeConfirmCNS.rawValue
            }
            CompanyType.payb.rawValue -> {
                ContentsUrl.barcodeConfirmPayB.rawValue
            }
            else -> {
                ContentsUrl.barcodeConfirm.rawValue
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.confirm_barcode_web_view_fragment,
            container, false)
    }

    private fun readArguments() {
        // A missing argument leaves barcodeRegisterModel unset, so reading company_type in onCreate then
        // throws; build this fragment through withArgument.
        this.arguments?.getParcelable<BarcodeRegisterModel>(ArgumentKey.barCodeRegisterResponse.key)?.let {
            this.barcodeRegisterModel = it
        }
    }

    /**
     * Replaces any earlier arguments bundle and returns this, so a call can chain straight into
     * setRootContainer.
     */
    fun withArgument(argument: Argument): BarcodeConfirmWebViewFragment {
        val arguments = Bundle()
        arguments.putParcelable(
            ArgumentKey.barCodeRegisterResponse.key,
            argument.barcodeRegisterModel
        )
        this.arguments = arguments
        return this
    }

    data class Argument(
        val barcodeRegisterModel: BarcodeRegisterModel
    )

    enum class ArgumentKey(val key: String) {
        /**
         * One key string is shared by withArgument for writing and readArguments for reading.
         */
        barCodeRegisterResponse("barCodeRegisterResponse")
    }

}
