/*
 * Hosts the QR payment screen: a pager with a code-display tab and a code-reading tab under a
 * TabLayout with custom tab views. Callers configure it with withArguments, which stores the
 * starting tab and a re-authentication flag in the arguments Bundle, and onCreateView calls
 * readArguments before inflating. onViewCreated installs the pager adapter and then calls
 * setupPager. setupPager links the tabs, inflates their custom views and registers a listener that
 * recolors them through updateTabIcons on each page selection. showReAuthTabs pins the pager to
 * the display tab and greys out the reading tab, while setupPager turns swiping and tab taps back
 * on.
 */
package app.qrcode

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.base.ConditionCheck
import app.base.Titled
import app.qrcode.QrCodePagerAdapter as QrPaymentPageAdapter
import app.context.getRootActivity
import app.context.localizable as getString2
import com.google.android.material.tabs.TabLayout
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.components.viewPager.NoSwipeViewPager
import java.io.Serializable

class QrPaymentFragment : Fragment(), Titled, ConditionCheck {
    override val title: String = getString2(R.string.msg015)

    /**
     * キーバリューの取り扱い
     */
    enum class TabIndex(val index: Int) {
        // Each index is a pager page position: setupPager moves to currentTab.index, and
        // showReAuthTabs forces QrShow.index while it greys out tab 1.
        QrShow(0),
        QrRead(1),
    }

    /**
     * Bundle keys shared by withArguments for writing and readArguments for reading.
     */
    enum class ExtraKey(val key: String) {
        tabIndex("tabIndex"),
        isCheckReAuth("isCheckReAuth"),
    }

    /**
     * The defaults match the values readArguments assigns when the fragment has no arguments.
     */
    data class Argument(
        val tabIndex: TabIndex = TabIndex.QrShow,
        val isCheckReAuth: Boolean = true,
    ) : Serializable

    /**
     * Returns this so it can be chained on construction. A null argument leaves the arguments
     * untouched, so the defaults from readArguments apply.
     */
    fun withArguments(argument: Argument?): QrPaymentFragment {
        argument?.let {
            val bundle = Bundle()
            bundle.putSerializable(ExtraKey.tabIndex.key, it.tabIndex)
            bundle.putBoolean(ExtraKey.isCheckReAuth.key, it.isCheckReAuth)
            arguments = bundle
        }
        return this
    }

    fun readArguments() {
        // The fields are reset first so that a fragment created without arguments starts on the
        // display tab with the flag true.
        currentTab = TabIndex.QrShow
        isCheckReAuth = true
        arguments?.let {
            currentTab = it.getSerializable(ExtraKey.tabIndex.key) as TabIndex
            isCheckReAuth = it.getBoolean(ExtraKey.isCheckReAuth.key)
        }
    }

    /**
     * データ
     */
    private var currentTab: TabIndex = TabIndex.QrShow
    private var isCheckReAuth = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before onViewCreated, so currentTab is already set when setupPager selects the
        // starting page.
        readArguments()
        return inflater.inflate(R.layout.qrpayment_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // フラグメント情報の設定
        view.findViewById<NoSwipeViewPager>(R.id.viewPager)?.let {
            // childFragmentManager makes the page fragments children of this fragment.
            it.adapter = QrPaymentPageAdapter(childFragmentManager)
        }
        // Must come after the adapter is set, because setupPager casts viewPager.adapter to the
        // pager adapter type.
        setupPager()
    }

    override fun check(): Boolean {
        // Sends the whole task to the background and returns false.
        getRootActivity().moveTaskToBack(true)
        return false
    }

    /**
     * タブアイコンの表示を更新
     */
    private fun updateTabIcons(adapter: QrPaymentPageAdapter) {
        // The selected tab gets kelleyGreen text and activeIcons[i]; every other tab gets
        // lightGreyBlue text and icons[i], all at 16dp. When the fragment has no context, the
        // colour and size are skipped but the icon is still set. The method returns without change
        // if either view cannot be found.
        val viewPager = view?.findViewById<NoSwipeViewPager>(R.id.viewPager)
        val tabLayout = view?.findViewById<TabLayout>(R.id.tabLayout)
        if (viewPager == null || tabLayout == null) {
            return
        }
        val count = tabLayout.tabCount
        for (i in 0 until count) {
            val tab = tabLayout.getTabAt(i)
            tab?.customView?.let {
                if (i == viewPager.currentItem) {
                    context?.let { context ->
                        it.findViewById<TextView>(R.id.tabContent).setTextColor(
                            ContextCompat.getColor(context, R.color.kelleyGreen)
                        )
                        it.findViewById<TextView>(R.id.tabContent).setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP, 16.0f
                        )
                    }
                    it.findViewById<TextView>(R.id.tabContent).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        adapter.activeIcons[i],
                        0, 0, 0
                    )
                } else {
                    context?.let { context ->
                        it.findViewById<TextView>(R.id.tabContent).setTextColor(
                            ContextCompat.getColor(context, R.color.lightGreyBlue)
                        )
                        it.findViewById<TextView>(R.id.tabContent).setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP, 16.0f
                        )
                    }
                    it.findViewById<TextView>(R.id.tabContent).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        adapter.icons[i],
                        0, 0, 0
                    )
                }
            }
        }
    }

    /**
     * 再工程認証用にタブの状態を次の表示にする
     * - QRコード支払いコードだけ表示
     */
    fun showReAuthTabs() {
        val adapter = QrPaymentPageAdapter(childFragmentManager)
        // Returns early if the view has not been created yet.
        val viewPager = view?.findViewById<NoSwipeViewPager>(R.id.viewPager)
        val tabLayout = view?.findViewById<TabLayout>(R.id.tabLayout)
        if (viewPager == null || tabLayout == null) {
            return
        }
        // タブ切り替え無効
        viewPager.currentItem = TabIndex.QrShow.index
        // Swiping is locked, and each child of the TabLayout's first child is disabled so that
        // tapping a tab cannot change the page.
        viewPager.setSwipeLock(true)
        (tabLayout.getChildAt(0) as? ViewGroup)?.let {
            for (i in 0 until it.childCount) {
                it.getChildAt(i)?.isEnabled = false
            }
        }
        // QRコード読み取りの色をグレーに変更
        tabLayout.getTabAt(1)?.customView?.let {
            // Only tab 1, the reading tab, is restyled, with paleLilacTwo text and a disabled
            // icon; tab 0 keeps its current look.
            context?.let { context ->
                it.findViewById<TextView>(R.id.tabContent).setTextColor(
                    ContextCompat.getColor(context, R.color.paleLilacTwo)
                )
                it.findViewById<TextView>(R.id.tabContent).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP, 16.0f
                )
            }
            it.findViewById<TextView>(R.id.tabContent).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.item_qr_code_read_disable,
                0, 0, 0)
        }
    }

    /**
     * タブの状態を元に戻す
     */
    fun setupPager() {
        val viewPager = view?.findViewById<NoSwipeViewPager>(R.id.viewPager)
        val tabLayout = view?.findViewById<TabLayout>(R.id.tabLayout)
        if (viewPager == null || tabLayout == null) {
            return
        }
        // Relies on onViewCreated having set the adapter; any other adapter type would fail this
        // cast.
        val adapter = viewPager.adapter as QrPaymentPageAdapter
        // タブ切り替え有効
        viewPager.setSwipeLock(false)
        (tabLayout.getChildAt(0) as? ViewGroup)?.let {
            for (i in 0 until it.childCount) {
                it.getChildAt(i).isEnabled = true
            }
        }
        // Keeping every page offscreen-alive means switching tabs does not destroy and recreate
        // page fragments.
        viewPager.offscreenPageLimit = adapter.count
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager)

        // タブのCustomViewを設定。PageChangeで適切な表示に変更
        val count = tabLayout.tabCount
        for (i in 0 until count) {
            // Inflated with a null parent, so the root layout parameters in component_tab_icon are
            // not applied.
            val tabView = LayoutInflater.from(context)
                .inflate(R.layout.component_tab_icon, null) as LinearLayout
            tabLayout.getTabAt(i)?.customView = tabView
            tabView.findViewById<TextView>(R.id.tabContent).text = adapter.titles[i]
        }

        // ページ遷移時にDrawableを表示
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Only selection matters here; every tab is restyled so that the previously selected
            // tab loses its highlight.
            override fun onPageSelected(position: Int) {
                updateTabIcons(adapter)
            }
        })

        // After the starting page is selected, the icons are also updated explicitly, because
        // ViewPager reports onPageSelected only when the item changes, and page 0 may already be
        // current.
        viewPager.currentItem = currentTab.index
        updateTabIcons(adapter)
    }
}
