/*
 * Sets up the service guide by inflating its layout and then, in onViewCreated, attaching a
 * ShopInfoPagerAdapter built on the child fragment manager to the ViewPager. The order matters
 * because setupViewPager reads the fragment's view.
 */
package service.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import jp.pellazo.jp_bank.YuchoPayapp.R

class ServiceGuideFragment : Fragment() {
    private fun setupViewPager() {
        val adapter = ShopInfoPagerAdapter(childFragmentManager)
        // If the view or the ViewPager id is missing, the safe calls skip setup without error.
        view?.findViewById<ViewPager>(R.id.viewPager)?.apply {
            this.adapter = adapter
            // A limit equal to the page count keeps every page loaded off screen.
            offscreenPageLimit = adapter.count
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.service_guide_fragment, container, false)
    }
}
