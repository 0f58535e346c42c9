/*
 * Shows the license details of the shop selected in a shared view model. onCreateView inflates the
 * layout. onViewCreated then logs a screen view, reads the selected shop's id and requests that
 * shop's license from the API. On success the response is stored in a field and a callback copies
 * five of its text values into the view. A BankPayErrorResponse failure is shown as an alert,
 * while other failures are dropped. The subscription is added to a composite disposable held by
 * the fragment.
 */
package app.shop.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.context.rootContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopLicenseResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ShopLicenseFragment : Fragment() {
    private var shopLicenseResponse: ShopLicenseResponse? = null
    private val disposables = CompositeDisposable()
    /**
     * Resolved on first access through a ViewModelProvider built on rootContext rather than on
     * this fragment, so its lifetime follows that owner, not the fragment.
     */
    private val viewModel: ShopListViewModel by lazy(ViewModelInitializer)
    /**
     * Falls back to an empty string when the selected shop has no id, and the request is still
     * made with it.
     */
    private var shopId: String = ""

    companion object{
        private val ViewModelInitializer: () -> ShopListViewModel = {
            rootContext.let {
                ViewModelProvider(it).get(ShopListViewModel::class.java)
            }
        }
    }

    // The JVM name differs from the delegated property's private getter getViewModel().
    @JvmName("shopListViewModel")
    fun getViewModel(): ShopListViewModel = viewModel

    /**
     * The completion runs only on success, after the response field is set, so it can read that
     * field. On failure it is never called and the views keep their layout defaults.
     */
    private fun loadShopLicense(shopId: String, completion: () -> Unit) {
        val disposable = ApiService.getShopLicense(shopId).subscribe(
            {
                shopLicenseResponse = it
                completion.invoke()
            },
            {
                if (it is BankPayErrorResponse) {
                    rootContext.showAlert(message = it.error_detail_message)
                }
            }
        )
        disposable.addTo(disposables)
    }

    private fun showLicenseDetails() {
        // Returns without change if no response has arrived or its data is null.
        val response = shopLicenseResponse ?: return
        val responseData = response.data ?: return
        // The view is null if the response arrives after the view is destroyed, and then nothing
        // is updated. Each lookup below is also null-checked.
        view?.let { view ->
            view.findViewById<TextView>(R.id.name_display)?.let {
                it.text = responseData.business_name
            }
            view.findViewById<TextView>(R.id.addressDisplay)?.let {
                it.text = responseData.business_address
            }
            view.findViewById<TextView>(R.id.priceDisplay)?.let {
                it.text = responseData.about_price
            }
            view.findViewById<TextView>(R.id.methodDisplay)?.let {
                it.text = responseData.about_payment_method
            }
            view.findViewById<TextView>(R.id.returnDisplay)?.let {
                it.text = responseData.about_return
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.shopSearch.rawValue)
        // Assumes selectedShop was set on the shared view model before this view was created.
        shopId = this.viewModel.selectedShop.shopId ?: ""
        this.loadShopLicense(shopId) {
            this.showLicenseDetails()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.shop_license_fragment, container, false)
    }
}
