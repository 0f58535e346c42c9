/*
 * Supplies the service guide's pager with two fragments: position 0 gets the first page and any
 * other position the second. Only the page on screen is taken to the resumed state.
 */
package service.guide

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import service.guide.page.ServiceGuidePage1Fragment
import service.guide.page.ServiceGuidePage2Fragment

/**
 * The service guide's two pages.
 */
class ShopInfoPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) ServiceGuidePage1Fragment() else ServiceGuidePage2Fragment()
}
