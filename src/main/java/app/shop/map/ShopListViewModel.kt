/*
 * Holds the shop search state shared between screens: the last conditions, the chosen shop id and
 * the last result page, each with a private setter so only these methods change them. The load
 * methods run a request with the loading view, store the response and then call the caller's
 * completion, which reads shopListResponse. Every subscription goes into one CompositeDisposable
 * that is cleared when the view model is.
 */
package app.shop.map

import androidx.lifecycle.ViewModel
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse

/**
 * Shared by the shop screens (map, narrowing, search, result, detail). It is taken from the root
 * activity's ViewModelProvider, so the search conditions and the chosen shop outlive each screen.
 */
class ShopListViewModel : ViewModel() {

    /**
     * The last search conditions: coordinate, keyword, category group and comma-joined
     * categories, and the screen the detail goes back to.
     */
    data class ListParams(
        val lat: Double,
        val lng: Double,
        val keyWord: String,
        val categoryType: ShopCategoryType,
        val category: String,
        val returnTo: ShopReturnTarget
    )

    /** The shop chosen on the list or the map; shopId is null until one is chosen. */
    data class SelectedShop(val shopId: String? = null)

    /**
     * Collects every request subscription so onCleared can stop any still in flight.
     */
    private val disposables = CompositeDisposable()

    var listParams: ListParams? = null
        private set

    var selectedShop = SelectedShop()
        private set

    /** The last page received by loadShopList / loadNextShopList; null after a failed request. */
    var shopListResponse: ShopListResponse? = null
        private set

    /**
     * Conditions set on the search screen; the detail goes back to the search.
     */
    fun updateListParams(
        lat: Double,
        lng: Double,
        keyWord: String,
        categoryType: ShopCategoryType,
        category: String,
        returnTo: ShopReturnTarget
    ) {
        // Replaces the whole object; the returnTo given here decides where the detail goes back
        // to.
        listParams = ListParams(lat, lng, keyWord, categoryType, category, returnTo)
    }

    /**
     * Conditions set on the narrowing screen of the map; the detail goes back to the map. Without
     * a category group the saved one is kept.
     */
    fun setShopListParams(
        lat: Double,
        lng: Double,
        keyWord: String,
        categoryType: ShopCategoryType = listParams?.categoryType ?: ShopCategoryType.Retail,
        category: String
    ) {
        // Example: after a search saved with Food, a call without categoryType keeps Food; with
        // nothing saved it falls back to Retail. returnTo is always ShopMap on this path.
        listParams = ListParams(lat, lng, keyWord, categoryType, category, ShopReturnTarget.ShopMap)
    }

    /** Forgets the conditions (the drawer's shop map and shop search start afresh). */
    fun clearListParams() {
        listParams = null
    }

    fun selectShop(shopId: String) {
        // SelectedShop is immutable, so a new instance replaces the old one.
        selectedShop = SelectedShop(shopId)
    }

    /**
     * GET shops/search. On success the response is kept in shopListResponse; on failure it is
     * cleared and a server error is shown. completion runs in both cases.
     */
    fun loadShopList(
        lat: Float?,
        lng: Float?,
        distance: Int?,
        keyWord: String,
        category: String,
        flagBusinessTime: String,
        per: Int,
        page: Int,
        completion: () -> Unit
    ) {
        ApiService.getShopList(lat, lng, distance, keyWord, category, flagBusinessTime, per, page)
            .singleWithLoadingView()
            .subscribe({
                // Overwrites the previous page, so only the latest response is kept, not an
                // accumulated list.
                shopListResponse = it
                completion()
            }, {
                onLoadError(it)
                completion()
            })
            .addTo(disposables)
    }

    /**
     * GET shops/scroll/{scroll_id}: the next page of the last search.
     */
    fun loadNextShopList(scrollId: String, completion: () -> Unit) {
        // The result replaces shopListResponse exactly as a first page would.
        ApiService.getShopListNext(scrollId)
            .singleWithLoadingView()
            .subscribe({
                shopListResponse = it
                completion()
            }, {
                onLoadError(it)
                completion()
            })
            .addTo(disposables)
    }

    private fun onLoadError(error: Throwable) {
        shopListResponse = null
        // Other error types only clear the response and show no alert.
        if (error is BankPayErrorResponse) {
            rootContext.showAlert(message = error.error_detail_message)
        }
    }

    override fun onCleared() {
        // Disposes the pending requests so their callbacks no longer run after the view model is
        // cleared.
        disposables.clear()
        super.onCleared()
    }
}
