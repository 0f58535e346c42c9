/*
 * Robolectric tests for finding shops by search and by map. openMenu logs in, relaunches into the
 * home screen and runs a drawer item. search builds on it: it picks a category group, ticks
 * categories by label, sets a keyword and starts the search, returning the result screen. The
 * tests then check the result list, the activity-scoped ShopListViewModel that holds the last
 * search parameters, and the detail and licence screens reached from a result.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.shop.map.ShopDetailFragment
import app.shop.map.ShopDetailFragment2
import app.shop.map.ShopLicenseFragment
import app.shop.map.ShopListViewModel
import app.shop.map.ShopMapFragment
import app.shop.map.ShopNarrowingFragment
import app.shop.map.ShopResultFragment
import app.shop.map.ShopSearchFragment
import com.google.android.gms.location.LocationResult
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class ShopTest : AppTest() {

    /** Logged in, the home shell up, a drawer item chosen. */
    private fun openMenu(item: Int) {
        launch()
        click(waitForScreen<ServiceGuideFragment>().view!!.findViewById(R.id.skipButton))
        logIn()
        // The second launch opens the home screen because a session is stored, as
        // storedSessionOpensTheHomeShell in StartupTest shows.
        launch()
        waitForScreen<MainFragment>()
        // performIdentifierAction runs the menu item's action directly, without opening the drawer
        // first.
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(item, 0)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The search screen: a category group, its ticked categories and a keyword, then search. */
    private fun search(group: Int, categories: List<String>, keyword: String): ShopResultFragment {
        openMenu(R.id.home_menu_shop_search)
        val screen = waitForScreen<ShopSearchFragment>().view!!
        // The group is chosen only after narrowingButton turns enabled.
        waitFor("the categories") { screen.findViewById<View>(R.id.narrowingButton).isEnabled }
        click(screen.findViewById(group))
        val list = screen.findViewById<ListView>(R.id.category_list)
        for (category in categories) {
            // first throws NoSuchElementException when no adapter item equals the label, so a
            // wrong category name fails at once.
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == category }
            // A view is built with getView to pass as the clicked row. Position and id are given
            // as the position and 0.
            list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        }
        screen.findViewById<EditText>(R.id.keyWordEdit).setText(keyword)
        click(screen.findViewById(R.id.narrowingButton))
        return waitForScreen()
    }

    private fun results(): RecyclerView = activity.findViewById(R.id.result_list)

    @Test
    fun searchByCategoryAndKeywordListsTheShopsPageByPage() {
        val shops = server.state.data.getJSONArray("shops")
        val cafe = server.state.list("shops").first { it.getString("shop_id") == "shop-001" }
        // 32 copies of shop-001, as cafe-1 to cafe-32, plus shop-001 itself: 33 matches. The first
        // page holds 30 and the next adds 3.
        for (i in 1..32) shops.put(JSONObject(cafe.toString()).put("shop_id", "cafe-$i").put("name", "まるの内カフェ ${i}号店"))
        val screen = search(R.id.food_group, listOf("カフェ"), "まるの内").view!!
        waitFor("the first page") { results().adapter!!.itemCount == 30 }
        // The two labels each begin with a double-quote character as shown.
        assertEquals("\"まるの内", screen.text(R.id.keyword_label))
        assertEquals("\"の検索結果 33件", screen.text(R.id.result_label))
        results().scrollToPosition(29)
        // Showing item 29, the last of the first page, and then scrolling 100 px further asks for
        // the next page.
        results().scrollBy(0, 100)
        waitFor("the next page") { results().adapter!!.itemCount == 33 }
        // The page came from a call to the scroll endpoint that answered 200.
        assertTrue(server.state.calls.any { it.startsWith("GET /api/v2/shops/scroll/") && it.endsWith("200") })
        val params = ViewModelProvider(activity)[ShopListViewModel::class.java].listParams!!
        // The view model is scoped to the activity, so the chosen category is still there after
        // the result screen has opened.
        assertEquals("カフェ", params.category)
    }

    @Test
    fun searchThatFindsNothingSaysSo() {
        // The retail group, スーパー and no keyword match nothing in the seeded shops.
        val screen = search(R.id.retail_group, listOf("スーパー"), "").view!!
        val empty = screen.findViewById<TextView>(R.id.empty_label)
        waitFor("the empty label") { empty.visibility == View.VISIBLE }
        assertEquals("検索結果はありません", empty.text.toString())
        assertEquals(0, results().adapter!!.itemCount)
    }

    @Test
    fun mapSearchesAroundThePositionFix() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Granting the permission and enabling location lets the map screen get as far as
        // registering its callback.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        openMenu(R.id.home_menu_shop_map)
        val map = waitForScreen<ShopMapFragment>()
        // The fix from the device, handed to the screen's own location callback.
        val umeda = Location(LocationManager.GPS_PROVIDER).apply { latitude = 34.7024; longitude = 135.4959 }
        map.locationCallback().onLocationResult(LocationResult.create(listOf(umeda)))
        val viewModel = ViewModelProvider(activity)[ShopListViewModel::class.java]
        waitFor("the shops around") { viewModel.shopListResponse != null }
        val found = viewModel.shopListResponse!!.data
        // Expected in this order, and the first with a distance below 100.
        assertEquals(listOf("shop-003", "shop-001", "shop-002"), found.map { it.shop_id })
        assertTrue(found[0].distance!! < 100)
        // Narrowing from the map keeps the position and comes back to the map.
        click(activity.findViewById(R.id.buttonArea))
        val narrowing = waitForScreen<ShopNarrowingFragment>().view!!
        waitFor("the categories") { narrowing.findViewById<View>(R.id.narrowingButton).isEnabled }
        click(narrowing.findViewById(R.id.medical_group))
        val list = narrowing.findViewById<ListView>(R.id.category_list)
        // Item 0 of the medical group, which must be 薬局 for the final check to hold.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        click(narrowing.findViewById(R.id.narrowingButton))
        // A different ShopMapFragment instance: the map is rebuilt rather than the old one reused.
        waitFor("the map again") { shown<ShopMapFragment>().let { it != null && it !== map } }
        val params = viewModel.listParams!!
        // The fix's coordinates survive the narrowing step together with the new category.
        assertEquals(listOf(34.7024, 135.4959, "薬局"), listOf(params.lat, params.lng, params.category))
    }

    @Test
    fun resultOpensTheShopDetailAndItsLicencePage() {
        // No category ticked, only the keyword, which matches the single seeded café.
        search(R.id.food_group, listOf(), "まるの内")
        waitFor("the result") { results().adapter!!.itemCount == 1 }
        val row = results().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("まるの内カフェ", row.text(R.id.ShopName))
        click(row)
        // Both detail fragments must appear, and the fields are read from ShopDetailFragment.
        waitForScreen<ShopDetailFragment2>()
        val detail = waitForScreen<ShopDetailFragment>().view!!
        waitFor("the detail") { detail.text(R.id.titleLabel) == "まるの内カフェ" }
        assertEquals("03-1234-5678", detail.text(R.id.phoneLabel))
        assertEquals("7:00〜18:00", detail.text(R.id.timeDetail))
        assertEquals("東京都千代田区丸の内1-1-1", detail.text(R.id.addressLabel))
        click(detail.findViewById(R.id.detailOnLaw))
        // single() fails unless exactly one licence screen is present.
        val license = fragments().filterIsInstance<ShopLicenseFragment>().single().view!!
        waitFor("the licence page") { license.text(R.id.name_display) == "株式会社まるの内" }
        assertEquals("返品はお受けしておりません", license.text(R.id.returnDisplay))
    }
}
