/*
 * Shows a shop's detail and license pages in a pager the user steps through in code, and decides
 * where back navigation goes. The page-change listener set in onViewCreated keeps currentPosition
 * up to date, and handleBack and moveToNextPage both read it. Back from the toolbar or from
 * check() first returns the pager from page 1 to page 0. Only from another page does it leave the
 * screen, to the place named by returnTo in the ShopListViewModel shared through rootContext.
 */
package app.shop.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.base.ConditionCheck
import app.context.localizable as getString2
import app.context.rootContext
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.viewPager.CustomViewPager

class ShopDetailFragment2: Fragment(), ConditionCheck {

    /**
     * Index of the page now shown, written only by onPageSelected and read by handleBack and
     * moveToNextPage.
     */
    private var currentPosition = 0

    private fun handleBack() {
        // Asking the provider on rootContext returns the same ShopListViewModel instance that the
        // result screen filled, so listParams holds that screen's search.
        val viewModel = ViewModelProvider(rootContext).get(ShopListViewModel::class.java)
        // On page 1 back only turns the pager to page 0 and the fragment stays in place.
        if (currentPosition == 1) {
            view?.findViewById<ViewPager>(R.id.shop_view_pager)?.apply{
                currentItem = 0
            }
            return
        } else {
            when(viewModel.listParams?.returnTo) {
                // A new HomeFragment replaces the root container and opens on the shop map screen,
                // sliding in from the left.
                ShopReturnTarget.ShopMap -> {
                    rootContext.setRootContainer(
                        HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.shopMap)),
                        R.anim.slide_in_left, R.anim.slide_out_right
                    )
                }

                ShopReturnTarget.ShopSearch -> {
                    // The back stack is popped before this fragment is taken off the container,
                    // which returns to the search screen.
                    fragmentManager?.popBackStackImmediate()
                    rootContext.removeContainerOnMe(
                        this,
                        R.anim.slide_in_left, R.anim.slide_out_right
                    )
                }
                else -> {}
            }
        }
    }

    fun moveToNextPage() {
        view?.findViewById<CustomViewPager>(R.id.shop_view_pager)?.let {
            // With no adapter the count falls back to -1, so the test fails and the page does not
            // change.
            if (currentPosition < (it.adapter?.count ?: -1)) {
                val nextPosition = currentPosition + 1
                it.currentItem = nextPosition
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.shop_detail_toolbar)?.setNavigationOnClickListener {
            handleBack()
        }

        val adapter = ShopDetailPagerAdapter(childFragmentManager)
        view.findViewById<CustomViewPager>(R.id.shop_view_pager)?.apply {
            setAdapter(adapter)
            // The limit equals the page count, so every page stays built while the user switches
            // between them.
            offscreenPageLimit = adapter.count
            currentItem = ShopTabType.ShopDetail.rawValue
            setPagingActionEnable(false)
            addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    view.findViewById<TextView>(R.id.help_inquiry_navigation_title)?.apply {
                        // Any position other than the two known tabs gets the same title as the
                        // detail page.
                        text = when(position) {
                            ShopTabType.ShopDetail.rawValue -> getString2(R.string.msg263)
                            ShopTabType.ShopLicense.rawValue -> getString2(R.string.msg264)
                            else -> getString2(R.string.msg263)
                        }
                    }

                }
            })
        }
    }

    /**
     * Runs the same back handling as the toolbar button and then returns false.
     */
    override fun check(): Boolean {
        handleBack()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_detail_base_fragment, container, false)
    }



}
