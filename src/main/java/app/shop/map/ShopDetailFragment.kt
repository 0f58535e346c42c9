/*
 * Shows one shop's details. It fetches the record for the shop id held in the shared view model
 * and copies it into this fragment's fields, then fills the image pager, title, category,
 * business-time icons, phone, address and description views and asks the embedded map for its
 * ready callback. The map container starts hidden. When the map is ready, it is centred on the
 * shop, given a category pin and shown, but only if the response had both coordinates. Every step
 * that reads the fields runs inside the request's success callback, after fillFromResponse. The
 * request and the address and phone click subscriptions share one composite that is cleared in
 * onDestroyView.
 */
package app.shop.map

import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import app.context.getColor
import app.context.localizable as getResourceString
import app.context.getRootActivity
import app.util.singleWithLoadingView
import app.util.throttleClicks
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.mapFragment.CustomMapFragment
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopDetailResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ShopDetailFragment : BaseFragment(), OnMapReadyCallback {
    /**
     * Built lazily with the object getRootActivity() returns as the owner, so every fragment using
     * that owner gets the same instance and can read the shop chosen in the list.
     */
    val viewModel by lazy {
        ViewModelProvider(getRootActivity()).get(ShopListViewModel::class.java)
    }
    private var googleMap: GoogleMap? = null
    private var shopDetailResponse: ShopDetailResponse? = null
    /**
     * Both coordinates stay null until a response arrives; onMapReady places a marker only when
     * both are non-null.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private val disposables = CompositeDisposable()
    private var shopId: String = ""
    private var shopName: String = ""
    /**
     * The same list instance is handed to the pager adapter in bindViews, so it is rebuilt in
     * place rather than replaced.
     */
    private val imageUrls: ArrayList<String> = arrayListOf<String>()
    private var address: String = ""
    private var category: String = ""
    private var categoryType: String = ""
    private var phone: String = ""
    private var description: String = ""
    private var businessTimeFlags: String = ""
    private var businessHours: String = ""

    // Keeps the scroll view from taking over touch events while the map is being dragged.
    private class ScrollLockListener(private val scrollView: ScrollView) : CustomMapFragment.MapTouchListener {

        override fun onMapTouch() {
            // The disallow flag lasts only for the current gesture, because Android resets it when
            // the gesture ends, so each touch on the map sets it again.
            scrollView.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun loadShopDetail(id: String, then: () -> Unit) {
        val request = ApiService.getShopDetail(id)
        // The request runs through singleWithLoadingView, and then receives the response only
        // after it has been stored in shopDetailResponse.
        val obs = request.singleWithLoadingView().subscribe({
            shopDetailResponse = it
            then()
        }, {
            // Only the API's error-response type produces an alert showing its detail message;
            // other errors show nothing and then is not called.
            when (it) {
                is BankPayErrorResponse -> getRootActivity().showAlert(message = it.error_detail_message)
            }
        })
        obs.addTo(disposables)
    }

    private fun bindViews() {
        view?.let { v ->
            v.findViewById<ViewPager>(R.id.shopImage)?.let { viewPager ->
                viewPager.adapter = ShopImagePagerAdapter(imageUrls)
                // The indicator tabs appear only for two or more images; for example, a shop image
                // plus one gallery image gives two pages and shows the tabs.
                if (imageUrls.size > 1) {
                    view?.let { v ->
                        v.findViewById<TabLayout>(R.id.shopImageIndicator)?.let { tabs ->
                            tabs.visibility = View.VISIBLE
                            tabs.setupWithViewPager(viewPager)
                        }
                    }
                }
            }
        }
        bindInfoPanels()
        bindTimeIcons()
        view?.let { v ->
            v.findViewById<TextView>(R.id.addressLabel)?.let { addressLabel ->
                if (address != "") {
                    addressLabel.text = address
                    // The address is inserted into the ContentsUrl.googleMap template with
                    // String.format, and the resulting URI is opened with ACTION_VIEW by whatever
                    // app handles it.
                    val obs = addressLabel.throttleClicks().subscribe {
                        val uri =
                            Uri.parse(String.format(ContentsUrl.googleMap.rawValue, address))
                        getRootActivity().startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                uri
                            )
                        )
                    }
                    obs.addTo(disposables)
                }
            }
        }
        view?.let { v ->
            v.findViewById<TextView>(R.id.descriptionLabel)?.let { descriptionLabel ->
                descriptionLabel.text = description
            }
        }
        view?.let { v ->
            v.findViewById<TextView>(R.id.detailOnLaw)?.let { label ->
                label.throttleClicks().subscribe {
                    // The click does something only when the parent is ShopDetailFragment2 (the pager).
                    when (val f = parentFragment) {
                        is ShopDetailFragment2 -> f.moveToNextPage()
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun bindTimeIcons() {
        // The flags are joined without separators, so these are substring checks; for example,
        // ["morning", "night"] becomes "morningnight" and turns on the morning and night icons.
        // Icons are only ever switched on here.
        if (businessTimeFlags.contains("morning"))
            view?.let { v ->
                v.findViewById<GlideImageView>(R.id.flag_morning)?.let { iv ->
                    iv.setImageResource(R.mipmap.item_mornig_on)
                }
            }

        if (businessTimeFlags.contains("lunch"))
            view?.let { v ->
                v.findViewById<GlideImageView>(R.id.flag_noon)?.let { iv ->
                    iv.setImageResource(R.mipmap.item_noon_on)
                }
            }

        // Either an afternoon or a night flag lights the same night icon.
        if (businessTimeFlags.contains("afternoon") || businessTimeFlags.contains("night"))
            view?.let { v ->
                v.findViewById<GlideImageView>(R.id.flag_night)?.let { iv ->
                    iv.setImageResource(R.mipmap.item_night_on)
                }
            }
        view?.let { v ->
            v.findViewById<TextView>(R.id.timeDetail)?.let { timeDetail ->
                timeDetail.text = businessHours
            }
        }
    }

    /**
     * Must run before bindViews and before the map callback, which read these fields. Nullable
     * fields that are absent keep their current value; imageUrls is cleared and rebuilt here.
     */
    private fun fillFromResponse(res: ShopDetailResponse) {
        shopName = res.data.name
        imageUrls.clear()
        // The shop's main image comes first, followed by gallery images in order; entries whose
        // URL is null are skipped.
        res.data.shop_image?.let { img ->
            img.original?.let { imageUrl -> imageUrls.add(imageUrl) }
        }
        if ((res.data.gallery?.size ?: 0) > 0) {
            res.data.gallery?.forEach { gallery ->
                gallery.image?.let { imageUrl -> imageUrls.add(imageUrl) }
            }
        }
        // This keeps at least one entry in the list, so the pager adapter always receives one
        // page.
        if (imageUrls.isEmpty()) {
            imageUrls.add("")
        }
        // The coordinates are assigned directly, so a null in the response overwrites an earlier
        // value, unlike the fields set through let below.
        latitude = res.data.latitude
        longitude = res.data.longitude
        res.data.address?.let { data ->
            address = data
        }
        res.data?.category?.let { data ->
            category = data
        }
        res.data?.category_type?.let { data ->
            categoryType = data
        }
        phone = res.data.phone
        res.data?.description?.let { data ->
            description = data
        }
        // Each business-time entry is appended as is, which produces the single string searched by
        // bindTimeIcons.
        var flags = StringBuilder()
        res.data?.flag_business_time?.forEach { rawValue ->
            flags.append(rawValue)
        }
        businessTimeFlags = flags.toString()
        res.data?.business_hours?.let { data ->
            businessHours = data
        }
    }

    private fun bindInfoPanels() {
        // RoundRectShape takes eight radii as x/y pairs clockwise from the top-left corner, so
        // this panel rounds its top-left and bottom-right corners by 60 pixels.
        view?.let { v ->
            v.findViewById<ConstraintLayout>(R.id.titlePanel)?.let { panel ->
                val rectShape = RoundRectShape(
                    floatArrayOf(
                        60.0F,
                        60.0F,
                        0.0F,
                        0.0F,
                        60.0F,
                        60.0F,
                        0.0F,
                        0.0F
                    ), null, null
                )
                val sp = ShapeDrawable(rectShape)
                panel.background = sp
            }
        }
        view?.let { v ->
            v.findViewById<TextView>(R.id.titleLabel)?.let { title ->
                val rectShape = RoundRectShape(
                    floatArrayOf(
                        60.0F,
                        60.0F,
                        0.0F,
                        0.0F,
                        0.0F,
                        0.0F,
                        0.0F,
                        0.0F,
                    ), null, null
                )
                val sp = ShapeDrawable(rectShape)
                sp.paint.color = getColor(R.color.white)
                title.background = sp
                title.text = shopName
            }
        }
        // The category label stays in its layout-defined visibility when the response had no
        // category.
        if (category != "") {
            view?.let { v ->
                v.findViewById<TextView>(R.id.categoryLabel)?.let { categoryLabel ->
                    categoryLabel.visibility = View.VISIBLE
                    categoryLabel.text = category
                }
            }
        }
        view?.let { v ->
            v.findViewById<ConstraintLayout>(R.id.phoneGroup)?.let { panel ->
                val rectShape = RoundRectShape(
                    floatArrayOf(
                        0.0F,
                        0.0F,
                        0.0F,
                        0.0F,
                        60.0F,
                        60.0F,
                        0.0F,
                        0.0F
                    ), null, null
                )
                val sp = ShapeDrawable(rectShape)
                sp.paint.color = getColor(R.color.ice)
                panel.background = sp
            }
        }
        view?.let { v ->
            v.findViewById<TextView>(R.id.phoneLabel)?.let { phoneLabel ->
                // "00-0000-0000" is the placeholder for a shop without a phone number.
                if (phone != "00-0000-0000" && phone.isNotBlank()) {
                    phoneLabel.text = phone
                    // ACTION_DIAL opens the dialer with the number filled in and places no call;
                    // NEW_TASK starts it in its own task.
                    phoneLabel.throttleClicks().subscribe {
                        val uri = Uri.parse("tel:$phone")
                        getRootActivity().startActivity(
                            Intent(Intent.ACTION_DIAL)
                                .setData(uri)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }.let {
                        it.addTo(disposables)
                    }
                } else {
                    phoneLabel.text = phone
                    // INVISIBLE hides the label but keeps its space in the layout, so the
                    // surrounding views do not shift.
                    phoneLabel.visibility = View.INVISIBLE
                }
            }
        }
        // The phone icon is made visible whether or not a number was shown.
        view?.let { v ->
            v.findViewById<GlideImageView>(R.id.phoneIcon)?.let { imageView ->
                imageView.visibility = View.VISIBLE
            }
        }
    }

    override fun startLocationUpdates() {
        // Updates are requested only when permission is granted and location is enabled; otherwise
        // nothing is registered.
        if (hasLocationPermission() && isLocationEnabled())
            try {
                setLocationCallback(object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        // Any location result turns on the map's my-location layer, if the map is
                        // ready by then.
                        googleMap?.isMyLocationEnabled = true
                    }
                })
                // Passing Looper.myLooper() delivers the callbacks on the looper of the thread
                // that calls this method.
                fusedLocationClient().requestLocationUpdates(
                    locationRequest(),
                    locationCallback(),
                    Looper.myLooper()
                )
            } catch (securityException: SecurityException) {
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.shopDetail.rawValue)
        // The map stays hidden until onMapReady has coordinates to show.
        view.findViewById<View>(R.id.shopLocation)?.let { parent ->
            parent.visibility = View.GONE
        }
        // With no selected shop id, the request is made with an empty id.
        shopId = viewModel.selectedShop.shopId ?: ""
        loadShopDetail(shopId) {
            val res = shopDetailResponse!!
            fillFromResponse(res)
            (childFragmentManager.findFragmentById(R.id.shopLocation) as CustomMapFragment).getMapAsync(this)
            bindViews()
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        view?.let { v ->
            v.findViewById<ScrollView?>(R.id.shopDetailScroll)?.let { sc ->
                val fragment = (childFragmentManager.findFragmentById(R.id.shopLocation) as CustomMapFragment)
                fragment.setListener(ScrollLockListener(sc))
            }
        }
        val lat = latitude
        val lon = longitude
        if (lat != null && lon != null) {
            val latLng = LatLng(lat, lon)
            // Zoom 16 centres the camera on the shop at street-level detail.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16f)
            googleMap?.moveCamera(cameraUpdate)
            setupMapLocation()
            view?.let { v ->
                v.findViewById<View>(R.id.shopLocation)?.let { parent ->
                    parent.visibility = View.VISIBLE
                }
            }
            // The pin icon depends on the shop's category type.
            val markerOptions = MarkerOptions().apply {
                position(latLng)
                title(shopName)
                icon(
                    when (categoryType) {
                        getResourceString(R.string.msg254) -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_retail_selected)
                        getResourceString(R.string.msg255) -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_food_selected)
                        getResourceString(R.string.msg256) -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_fashion_selected)
                        getResourceString(R.string.msg257) -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_service_selected)
                        getResourceString(R.string.msg258) -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_medical_selected)
                        getResourceString(R.string.msg259) -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_another_selected)
                        else -> BitmapDescriptorFactory.fromResource(R.mipmap.item_pin_another_selected)
                    }
                )
            }
            googleMap?.addMarker(markerOptions)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.shop_detail_fragment, container, false)
    }

    override fun onDestroyView() {
        // clear disposes the request and the held click subscriptions but keeps the composite
        // usable, so a recreated view can add new ones.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
    }
}
