/*
 * Builds a fresh fragment for each pager position. ShopTabType gives the page count, position
 * ShopLicense.rawValue gives the licence page, and every other position gives the detail page.
 */
package app.shop.map

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of ShopDetailFragment2: the shop's detail and its licence (commercial-law) page, at
 * the positions given by ShopTabType.
 */
class ShopDetailPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state.
     */
    override fun getCount(): Int = ShopTabType.values().size

    override fun getItem(position: Int): Fragment = when (position) {
        ShopTabType.ShopLicense.rawValue -> ShopLicenseFragment()
        else -> ShopDetailFragment()
    }
}
