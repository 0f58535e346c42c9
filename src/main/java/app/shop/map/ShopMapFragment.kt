/*
 * Places a map in a child fragment and, once it is ready, centres it on currentCoord and runs a
 * search whose result page is drawn as markers tagged with their shop. currentCoord starts from
 * the saved conditions or the default coordinate and is replaced by every position fix. Only the
 * first fix, and only when no conditions are saved, moves the map and searches again. The header
 * button and an info-window tap both leave through setRootContainer; the detail path first saves
 * the conditions with the map as the return target.
 */
package app.shop.map

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.base.Titled
import app.context.color
import app.context.localizable
import app.context.rootContext
import app.util.throttleClicks
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.mapFragment.CustomMapFragment
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListModel
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * 近くのお店を検索（加盟店マップ）. Shows the shops around the saved search coordinate, or the
 * current position, as pins by category. The header button opens ShopNarrowingFragment with the
 * coordinate; tapping a pin's info window opens the shop's detail, which comes back here.
 */
class ShopMapFragment : BaseFragment(), Titled, OnMapReadyCallback {

    // 共通viewModel（ルートアクティビティのスコープ）
    private val viewModel by lazy {
        // Scoped to the root activity, so this is the same instance that the narrowing, search and
        // detail screens read and write.
        ViewModelProvider(rootContext).get(ShopListViewModel::class.java)
    }

    /**
     * Null until onMapReady; the search callback returns early while it is null.
     */
    private var googleMap: GoogleMap? = null

    // 現在の座標（位置情報が取れるまでは東京駅）
    private var currentCoord = LatLng(Constants.DEFAULT_LAT, Constants.DEFAULT_LNG)

    // 位置情報を一度でも受け取ったか
    private var hasLocationFix = false

    /**
     * Holds the header button subscription, which ends in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    override val title: String = localizable(R.string.shop_map_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_map_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 画面表示ログ　近くのお店を検索
        AnalyticsTracker.logScreenView(PageName.shopMap.rawValue)

        // 保存済みの検索条件があればその座標から始める
        viewModel.listParams?.let { currentCoord = LatLng(it.lat, it.lng) }

        // 絞り込みボタン（ヘッダー右）
        rootContext.findViewById<ConstraintLayout>(R.id.buttonArea)?.let { buttonArea ->
            buttonArea.visibility = View.VISIBLE
            // The subscription is added to disposables so it ends with this view and not with the
            // activity that owns the button.
            buttonArea.throttleClicks().subscribe { showNarrowing() }.addTo(disposables)
        }
        rootContext.findViewById<TextView>(R.id.textViewMenuButton)?.let { menuButton ->
            menuButton.visibility = View.VISIBLE
            menuButton.text = localizable(R.string.shop_map_narrowing)
            menuButton.setTextColor(R.color.kelleyGreen.color)
        }

        // 地図
        val mapFragment = childFragmentManager.findFragmentById(R.id.shopMapContainer) as? CustomMapFragment
            ?: CustomMapFragment().also {
                // commitNow attaches the new map fragment at once, so getMapAsync below is called
                // on an added fragment. A fragment already in the container, as after the view is
                // recreated, is reused instead.
                childFragmentManager.beginTransaction().replace(R.id.shopMapContainer, it).commitNow()
            }
        mapFragment.setListener(object : CustomMapFragment.MapTouchListener {
            override fun onMapTouch() {}
        })
        mapFragment.getMapAsync(this)
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // The my-location layer is switched on only with the permission; without it the map and
        // the search still work.
        if (hasLocationPermission()) {
            map.isMyLocationEnabled = true
        }
        // ピンの吹き出しをタップでお店の詳細へ
        map.setOnInfoWindowClickListener { marker ->
            (marker.tag as? ShopListModel)?.let { showDetail(it) }
        }
        // Zoom 15 around currentCoord, which is the saved or default coordinate until a fix
        // arrives.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentCoord, 15f))
        // The first search runs here rather than in onViewCreated, so its callback finds googleMap
        // already set.
        searchShops()
    }

    /**
     * 位置情報の利用開始処理. With no saved conditions, the first position fix moves the map there
     * and searches again.
     */
    override fun startLocationUpdates() {
        // Both the permission and location services must be on; otherwise no updates are requested
        // and the map stays on the saved or default coordinate.
        if (hasLocationPermission() && isLocationEnabled()) {
            try {
                setLocationCallback(object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) {
                        // A result without a last location is ignored.
                        val coord = result.lastLocation ?: return
                        // Every fix updates currentCoord, so the narrowing button and the detail
                        // path use the latest position even when the map is not moved.
                        currentCoord = LatLng(coord.latitude, coord.longitude)
                        // With saved conditions the map stays on their coordinate. Without them
                        // only the first fix moves the map, so later fixes do not keep redrawing
                        // the pins.
                        if (!hasLocationFix && viewModel.listParams == null) {
                            hasLocationFix = true
                            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(currentCoord))
                            searchShops()
                        }
                    }
                })
                // Callbacks run on the calling thread's looper, or on the main looper when that
                // thread has none.
                fusedLocationClient().requestLocationUpdates(
                    locationRequest(),
                    locationCallback(),
                    Looper.myLooper() ?: Looper.getMainLooper()
                )
            } catch (e: SecurityException) {
            }
        }
    }

    /**
     * Searches the shops around currentCoord with the saved keyword and categories and puts one
     * pin per shop that has a position.
     */
    private fun searchShops() {
        // Null params mean an empty keyword and category, sent as empty strings.
        val params = viewModel.listParams
        // Asks for page 1 of PAGE_SIZE shops around currentCoord, with a null distance and an
        // empty business-time flag.
        viewModel.loadShopList(
            currentCoord.latitude.toFloat(),
            currentCoord.longitude.toFloat(),
            null,
            params?.keyWord ?: "",
            params?.category ?: "",
            "",
            PAGE_SIZE,
            1
        ) {
            // If the map is not ready the result is not drawn; the response stays in the view
            // model.
            val map = googleMap ?: return@loadShopList
            // Removes the earlier pins, so the second search after the first fix replaces them
            // instead of adding more. A failed search leaves a null response and therefore an
            // empty map.
            map.clear()
            viewModel.shopListResponse?.data?.forEach { shop ->
                val lat = shop.latitude ?: return@forEach
                // A shop missing either coordinate gets no pin but stays in the response.
                val lng = shop.longitude ?: return@forEach
                // The shop is stored as the marker tag so the info-window listener can get it
                // back; a null marker is skipped by the safe call.
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(lat, lng))
                        .title(shop.name)
                        .snippet(shop.category)
                        .icon(BitmapDescriptorFactory.fromResource(pinResource(shop.category_type)))
                )?.tag = shop
            }
        }
    }

    /** The pin of a category type, matched against the same strings as the search screens. */
    private fun pinResource(categoryType: String?): Int = when (categoryType) {
        // Each branch compares with localized text, so category_type must equal the string for the
        // current locale. Anything else, including null, gets the pin of the last group.
        localizable(R.string.msg254) -> R.mipmap.item_pin_retail_selected
        localizable(R.string.msg255) -> R.mipmap.item_pin_food_selected
        localizable(R.string.msg256) -> R.mipmap.item_pin_fashion_selected
        localizable(R.string.msg257) -> R.mipmap.item_pin_service_selected
        localizable(R.string.msg258) -> R.mipmap.item_pin_medical_selected
        else -> R.mipmap.item_pin_another_selected
    }

    /**
     * 絞り込み画面へ遷移する（現在の座標を渡す）
     */
    private fun showNarrowing() {
        rootContext.setRootContainer(
            ShopNarrowingFragment().apply {
                arguments = Bundle().apply {
                    // The coordinate goes to the narrowing screen in its arguments under these two
                    // keys, not through the view model.
                    putDouble("latestLat", currentCoord.latitude)
                    putDouble("latestLng", currentCoord.longitude)
                }
            },
            R.anim.slide_in_bottom,
            R.anim.slide_out_top
        )
    }

    /**
     * お店の詳細へ遷移する. The conditions are saved with the map as the place to go back to.
     */
    private fun showDetail(shop: ShopListModel) {
        val params = viewModel.listParams
        // categoryType is left out, so the saved group (or Retail) is kept. The current position,
        // not the last search coordinate, is saved, so coming back to this screen centres on it.
        viewModel.setShopListParams(
            lat = currentCoord.latitude,
            lng = currentCoord.longitude,
            keyWord = params?.keyWord ?: "",
            category = params?.category ?: ""
        )
        // Set before the transition so the shop id is in place when the detail screen is created.
        viewModel.selectShop(shop.shop_id)
        rootContext.setRootContainer(ShopDetailFragment2(), R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onDestroyView() {
        // The header buttons belong to the activity and outlive this view, so their subscription
        // must end here.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Number of shops asked for per map search; only the first page is drawn.
         */
        private const val PAGE_SIZE = 30
    }
}
