/*
 * Hosts a home screen whose content area swaps child fragments chosen by a bottom tab bar, a side
 * drawer or the starting arguments. Each route resolves a ScreenIndex, whose createFragment builds
 * the child from the shared childArgument. The route then restyles the activity's header and
 * checks the matching drawer and tab items. The starting screen and child argument arrive through
 * withArguments and are read back only on first view creation. On recreation only the tab listener
 * and the header style are set again.
 */
package app.home

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import app.ui.balance.BalanceBottomDialog
import app.base.Titled
import app.configuration.ConfigurationFragment
import app.context.rootContext as rootActivity
import app.context.supportFragmentManager
import app.help.HelpFragment
import app.info.tabs.InformationFragment
import app.paymenthistory.PaymentHistoryFragment
import point.pager.PointHistoryFragment
import app.pointrate.PointRateFragment
import app.qrcode.QrPaymentFragment
import app.qrpayment.result.QrPaymentResultFragment as BarcodeResultFragment
import app.qrpayment.result.QrPaymentResultFragment
import app.shop.map.ShopMapFragment
import app.shop.map.ShopSearchFragment
import app.ui.bottomsheet.BottomSheetFragment
import app.util.dpToPx
import app.util.month
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import java.io.Serializable
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as showBottomSheet
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.Menu
import jp.pellazo.jp_bank.YuchoPayapp.utils.BankReauthHelper

/**
 ホーム
 */
class HomeFragment : Fragment() {
    /**
     * Bundle keys shared by withArguments and restoreArguments; both sides must use the same key
     * strings or the arguments are lost.
     */
    enum class ArgumentKey(val key: String) {
        screenIndex("screenIndex"),
        childArgment("childArgment")
    }

    /**
     * A fresh view id that matches no tab item's resource id, so passing it to checkTabBarItem
     * leaves every tab unchecked.
     */
    private val containerViewId = View.generateViewId()

    /**
     * Starting screen; it stays qrShow unless the arguments carry another one.
     */
    private var currentScreen = ScreenIndex.qrShow
    /**
     * Never null: it starts as an EmptySerializable and is replaced only by a non-null bundle
     * value, so createFragment always gets an object.
     */
    private var childArgument: Serializable = EmptySerializable()

    /**
     * The child currently attached to home_container, looked up through the activity-level
     * fragment manager rather than this fragment's child manager.
     */
    private fun findHomeFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.home_container)
    }

    /**
     * A bundle must hold a screenIndex entry, which withArguments always writes. A null child
     * argument is skipped, so the EmptySerializable default survives.
     */
    private fun restoreArguments() {
        arguments?.also { bundle ->
            currentScreen = bundle.getSerializable(ArgumentKey.screenIndex.key).let { it as ScreenIndex }
            if (bundle.get(ArgumentKey.childArgment.key) != null) {
                childArgument = bundle.getSerializable(ArgumentKey.childArgment.key).let { it as Serializable }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    /**
     * Handed to BankReauthHelper.startReauth as its presenter; when invoked it wraps a
     * BalanceBottomDialog in a BottomSheetFragment and shows it from the root activity.
     */
    private object ShowDialogAction : () -> Unit {
        override fun invoke() {
            val dialog = BottomSheetFragment()
            dialog.presentFragment = BalanceBottomDialog()
            rootActivity.showBottomSheet(dialog)
        }
    }

    /**
     * Returning true lets the tapped tab show as selected, while returning false leaves the
     * previous tab checked.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener {
        when (it.itemId) {
            R.id.home_tab_bar_qr_payment -> {
                // The QR tab starts reauthentication and still switches to the QR screen at once.
                BankReauthHelper.startReauth()
                ScreenIndex.qrShow
            }
            R.id.home_tab_bar_payment_history -> {
                ScreenIndex.paymentHistory
            }
            R.id.home_tab_bar_point_history -> {
                ScreenIndex.pointHistory
            }
            R.id.home_tab_bar_information -> {
                ScreenIndex.information
            }
            R.id.home_tab_bar_balance -> {
                // The balance tab opens no child screen; it only passes ShowDialogAction to the
                // reauth helper and returns false, so the selected tab stays unchanged.
                BankReauthHelper.startReauth(time = 3L, presenter = ShowDialogAction)
                return@OnNavigationItemSelectedListener false
            }
            else -> return@OnNavigationItemSelectedListener false
        }.let {
            // Only the four screen-producing tabs reach this point.
            showScreen(it)
            return@OnNavigationItemSelectedListener true
        }
    }

    /**
     コンテンツ領域にフラグメントを表示する。
     ナビゲーション領域の表示スタイルを更新する。
     */
    private fun <T: Fragment> showFragment(childFragment: T) {
        // Header style and drawer check are updated before the swap, so they change even when
        // nothing is swapped below.
        applyNavigationStyle(childFragment)
        updateMenuCheck(childFragment)

        // The new child is added only when a child already sits in home_container; with an empty
        // container the call only restyles.
        findHomeFragment()?.also {
            // Remove and add run as two separate, asynchronously committed transactions; the
            // removal is queued first, so it executes before the add.
            supportFragmentManager?.beginTransaction()
                    ?.remove(it)
                    ?.commit()

            supportFragmentManager?.beginTransaction()
                    ?.add(R.id.home_container, childFragment)
                    ?.commit()
        }
    }

    /** ナビゲーション領域の表示スタイルを変更する。*/
    private fun <T : Fragment> applyNavigationStyle(fragment: T) {
        // The three history/information screens get a large white header over a seasonal picture;
        // every other screen gets a compact black, centered title.
        if (fragment is PaymentHistoryFragment ||
                fragment is InformationFragment ||
                fragment is PointHistoryFragment) {
            // 決済履歴・ポイント履歴・インフォメーションタブ
                rootActivity.findViewById<GlideImageView>(R.id.imageViewDeluxe)?.let {
                it.visibility = View.VISIBLE
                // The picture follows the month number of the current date. For example, 7 picks
                // summer and 10 picks fall, while 3, 4 and 5 fall through to spring.
                val resId = when (Date().month()) {
                    12, 1, 2 -> R.mipmap.background_winter
                    6, 7, 8 -> R.mipmap.background_summer
                    9, 10, 11 -> R.mipmap.background_fall
                    else -> R.mipmap.background_spring
                }
                it.setImageResource(resId)
            }
            rootActivity.findViewById<TextView>(R.id.main_navigation_title)?.let {
                if (fragment is Titled) {
                    it.text = fragment.title
                }
                it.setTextColor(Color.WHITE)
                // Title becomes 26dp, offset 16dp from the start and 14dp from the bottom; the
                // else branch resets it to 16dp with zero margins.
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
                (it.layoutParams as ConstraintLayout.LayoutParams).marginStart = dpToPx(16, rootActivity)
                (it.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = dpToPx(14, rootActivity)
            }

            rootActivity.findViewById<Toolbar>(R.id.main_navigation_toolbar)?.also {
                it.setNavigationIcon(R.drawable.item_menu_white)
            }
            rootActivity.findViewById<ConstraintLayout>(R.id.buttonArea)?.also {
                it.setVisibility(View.GONE)
            }
            rootActivity.findViewById<TextView>(R.id.textViewMenuButton)?.also {
                it.setTextColor(Color.WHITE)
                it.text = ""
            }
            rootActivity.findViewById<GlideImageView>(R.id.menuIcon)?.also {
                it.setColorFilter(Color.WHITE)
                // Resource id 0 clears the menu icon's drawable, so only the white tint setting
                // remains.
                it.setImageResource(0)
            }
            // Clones the layout's current constraints, edits them and applies them back. The
            // picture is pinned to the toolbar bottom, and the title's top and end constraints are
            // dropped so it hangs from its start and bottom margins.
            rootActivity.findViewById<ConstraintLayout>(R.id.constraintLayoutMenu).also { element ->
                ConstraintSet().also {
                        it.clone(element)
                        it.connect(R.id.imageViewDeluxe, ConstraintSet.BOTTOM, R.id.main_navigation_toolbar, ConstraintSet.BOTTOM)
                        it.clear(R.id.main_navigation_title, ConstraintSet.TOP) // top
                        it.clear(R.id.main_navigation_title, ConstraintSet.END) // end
                        it.applyTo(element)
                    }
            }

        } else {
            rootActivity.findViewById<GlideImageView>(R.id.imageViewDeluxe)?.let {
                it.visibility = View.GONE
            }
            rootActivity.findViewById<TextView>(R.id.main_navigation_title)?.also {
                if (fragment is Titled) {
                    it.text = fragment.title
                }
                it.setTextColor(Color.BLACK)
                (it.layoutParams as ConstraintLayout.LayoutParams).marginStart = 0
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                (it.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = 0
            }
            rootActivity.findViewById<Toolbar>(R.id.main_navigation_toolbar)?.also {
                it.setNavigationIcon(R.drawable.item_menu)
            }
            rootActivity.findViewById<ConstraintLayout>(R.id.buttonArea)?.also {
                it.visibility = View.GONE
            }
            rootActivity.findViewById<TextView>(R.id.textViewMenuButton)?.also {
                it.setTextColor(Color.BLACK)
                it.text = ""
            }
            rootActivity.findViewById<GlideImageView>(R.id.menuIcon)?.also {
                it.setColorFilter(Color.BLACK)
                it.setImageResource(0)
            }
            // Connecting all four sides of the title to the parent centers it, undoing the cleared
            // top/end constraints of the other branch.
            rootActivity.findViewById<ConstraintLayout>(R.id.constraintLayoutMenu).also { element ->
                ConstraintSet().also {
                    it.clone(element)
                    it.connect(R.id.main_navigation_title, ConstraintSet.TOP, R.id.constraintLayoutMenu, ConstraintSet.TOP)
                    it.connect(R.id.main_navigation_title, ConstraintSet.BOTTOM, R.id.constraintLayoutMenu, ConstraintSet.BOTTOM)
                    it.connect(R.id.main_navigation_title, ConstraintSet.END, R.id.constraintLayoutMenu, ConstraintSet.END)
                    it.connect(R.id.main_navigation_title, ConstraintSet.START, R.id.constraintLayoutMenu, ConstraintSet.START)
                    it.applyTo(element)
                }
            }
        }
    }

    /**
     子画面を表示する。
     */
    private fun showScreen(
        screenIndex: ScreenIndex
    ) {
        // createFragment never returns null, so this block always runs; the drawer check is also
        // set again inside showFragment.
        screenIndex.createFragment(childArgument)?.also { fragment ->
            updateMenuCheck(fragment)
            showFragment(fragment)
        }
    }

    /**
     * Maps the child's type to its drawer item. QR payment and both result screens share the QR
     * item, and unknown types return early, leaving the drawer's check unchanged.
     */
    private fun <T: Fragment> updateMenuCheck(screen: T) {
        rootActivity.findViewById<NavigationView>(R.id.main_menu)?.also { navigationView ->
            when (screen) {
                is QrPaymentFragment -> R.id.home_menu_qr_payment
                is PaymentHistoryFragment -> R.id.home_menu_payment_history
                is PointHistoryFragment -> R.id.home_menu_point
                is PointRateFragment -> R.id.home_menu_point_rate
                is ShopMapFragment -> R.id.home_menu_shop_map
                is ShopSearchFragment -> R.id.home_menu_shop_search
                is InformationFragment -> R.id.home_menu_information
                is ConfigurationFragment -> R.id.home_menu_configuration
                is HelpFragment -> R.id.home_menu_help
                is QrPaymentResultFragment -> R.id.home_menu_qr_payment
                else -> return
            }.let {
                navigationView.setCheckedItem(it)
            }
        }
    }

    /**
     * Checks only the tab whose id equals itemId. An id matching no tab, such as containerViewId,
     * unchecks them all.
     */
    fun checkTabBarItem(itemId: Int) {
        view?.findViewById<BottomNavigationView>(R.id.home_tab_bar)?.also {
            // Exclusive checking is turned off for group 0 during the loop so that every item can
            // be unchecked at once, then turned back on.
            it.menu.setGroupCheckable(0, true, false)
            it.menu.apply {
                for (i in 0 until this.size()) {
                    // Reads each id through it.menu, the same menu that this refers to here.
                    this.getItem(i).isChecked = (it.menu.getItem(i).itemId == itemId)
                }
            }
            it.menu.setGroupCheckable(0, true, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On first creation, arguments are read, the first child is added, and the tab listener is
        // attached. On recreation, the listener and header style are set again for the restored child.
        if (savedInstanceState == null) {
            restoreArguments()
            when (currentScreen) {
                ScreenIndex.qrRead, ScreenIndex.qrShow -> checkTabBarItem(R.id.home_tab_bar_qr_payment)
                // A result screen lights the QR tab only when its receipt id is non-blank. This
                // cast requires childArgument to be a QrPaymentResultFragment.Argument whenever
                // currentScreen is qrResult.
                ScreenIndex.qrResult -> if (!(childArgument as QrPaymentResultFragment.Argument).receiptId.isBlank()) checkTabBarItem(
                    R.id.home_tab_bar_qr_payment
                )

                ScreenIndex.paymentHistory -> checkTabBarItem(R.id.home_tab_bar_payment_history)
                ScreenIndex.information -> checkTabBarItem(R.id.home_tab_bar_information)
                else -> checkTabBarItem(containerViewId)
            }
            // The first child goes in with replace rather than showFragment's remove-then-add,
            // because no child exists yet for showFragment to swap.
            currentScreen.createFragment(childArgument).let { fragment ->
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.home_container, fragment)
                        .commitAllowingStateLoss()
                // Styling and drawer check are applied here directly, since showFragment is not
                // used for the first child.
                applyNavigationStyle(fragment)
                updateMenuCheck(fragment)
            }

            view.findViewById<BottomNavigationView>(R.id.home_tab_bar)?.also {
                it.setOnNavigationItemSelectedListener(navigationListener)
            }

            // The activity's own title is hidden; applyNavigationStyle writes screen titles into
            // main_navigation_title instead.
            rootActivity.supportActionBar?.also {
                it.setDisplayShowTitleEnabled(false)
            }
        } else {
            view.findViewById<BottomNavigationView>(R.id.home_tab_bar)?.also {
                it.setOnNavigationItemSelectedListener(navigationListener)
            }
            // The restored child is found by container id and restyled. The drawer check is not
            // reset here.
            findHomeFragment()?.also { applyNavigationStyle(it) }
        }
    }

    /**
     * Stores the screen and child argument in a new bundle, replacing any earlier arguments, and
     * returns this for chaining. A null child argument is written as null and later ignored by
     * restoreArguments.
     */
    fun withArguments(
        argument: Argument
    ): HomeFragment {
        return Bundle().also { bundle ->
            bundle.putSerializable(ArgumentKey.screenIndex.key, argument.screenIndex)
            bundle.putSerializable(ArgumentKey.childArgment.key, argument.childArgument)
        }.let {
            arguments = it
            this
        }
    }

    /**
     * Menus without a ScreenIndex change no screen but still update the tab check below.
     */
    fun selectMenuItem(menu: Menu) {
        ScreenIndex.fromMenu(menu)?.also {
            // Reuses the childArgument from the starting arguments. The QR screen soft-casts it,
            // and the other screens that fromMenu can return ignore it.
            it.createFragment(childArgument)?.also { fragment ->
                showFragment(fragment)
            }
        }

        // Drawer entries without a tab map to containerViewId. For example, Menu.pointRate leaves
        // all tabs unchecked.
        val itemId = when (menu) {
            Menu.qrPayment -> R.id.home_tab_bar_qr_payment
            Menu.paymentHistory -> R.id.home_tab_bar_payment_history
            Menu.pointHistory -> R.id.home_tab_bar_point_history
            Menu.information -> R.id.home_tab_bar_information
            else -> containerViewId
        }
        checkTabBarItem(itemId)
    }

    @SuppressLint("RestrictedApi", "VisibleForTests")
    fun updateInformationBadge(number: Int) {
        // Assumes the navigation view's first child is its menu view and that the information tab
        // is item index 4. If either cast fails, nothing happens.
        view?.findViewById<BottomNavigationView>(R.id.home_tab_bar)?.also {
            (it.getChildAt(0) as? BottomNavigationMenuView)?.apply menuView@{
                (this.getChildAt(4) as? BottomNavigationItemView)?.apply {
                    val bubbleTextView: TextView
                    // The badge is inflated only once. Its inner TextView is re-identified as
                    // information_tab_badge so later calls find and reuse it instead of adding
                    // another.
                    if (this.findViewById<TextView?>(R.id.information_tab_badge) == null) {
                        // Inflating with the menu view as parent but without attaching yields
                        // fitting layout params; the badge is then added to the item view itself.
                        val notificationBadge = LayoutInflater.from(rootActivity).inflate(
                            R.layout.common_tab_badge_layout,
                            this@menuView,
                            false
                        )
                        this@apply.addView(notificationBadge)
                        bubbleTextView = notificationBadge.findViewById<TextView>(R.id.common_tab_badge)
                        bubbleTextView.id = R.id.information_tab_badge
                    } else {
                        bubbleTextView = this.findViewById<TextView>(R.id.information_tab_badge)
                    }

                    // The badge shows its bubble background for any positive count and has its
                    // background removed for zero or negative counts.
                    if (number > 0) {
                        bubbleTextView.setBackgroundResource(R.drawable.information_badge)
                    } else {
                        bubbleTextView.background = null
                    }
                }
            }
        }
    }

    /**
     * Each constant builds a new child fragment from the shared argument.
     */
    enum class ScreenIndex(private val value: Int) {
        qrShow(0) {
            // qrShow and qrRead build the same fragment. A soft cast passes null when the argument
            // is not a QrPaymentFragment.Argument, for example an EmptySerializable.
            override fun createFragment(argument: Serializable?): Fragment {
                return QrPaymentFragment()
                        .withArguments(argument as? QrPaymentFragment.Argument)
            }
        },
        qrRead(1) {
            override fun createFragment(argument: Serializable?): Fragment {
                return QrPaymentFragment()
                        .withArguments(argument as? QrPaymentFragment.Argument)
            }
        },
        qrResult(2) {
            override fun createFragment(argument: Serializable?): Fragment {
                // A hard cast: qrResult must be given a QrPaymentResultFragment.Argument, never
                // the EmptySerializable default.
                return QrPaymentResultFragment()
                        .withArguments(argument as QrPaymentResultFragment.Argument)
            }
        },
        paymentHistory(3) {
            override fun createFragment(argument: Serializable?): Fragment {
                // From here to help the argument is ignored and a fresh fragment is returned.
                return PaymentHistoryFragment()
            }
        },
        pointHistory(4) {
            override fun createFragment(argument: Serializable?): Fragment {
                return PointHistoryFragment()
            }
        },
        pointRate(5) {
            override fun createFragment(argument: Serializable?): Fragment {
                return PointRateFragment()
            }
        },
        shopMap(6) {
            override fun createFragment(argument: Serializable?): Fragment {
                return ShopMapFragment()
            }
        },
        shopSearch(7) {
            override fun createFragment(argument: Serializable?): Fragment {
                return ShopSearchFragment()
            }
        },
        information(8) {
            override fun createFragment(argument: Serializable?): Fragment {
                return InformationFragment()
            }
        },
        configuration(9) {
            override fun createFragment(argument: Serializable?): Fragment {
                return ConfigurationFragment()
            }
        },
        help(10) {
            override fun createFragment(argument: Serializable?): Fragment {
                return HelpFragment()
            }
        },
        barcodeResult(11) {
            override fun createFragment(argument: Serializable?): Fragment {
                // Same screen class as qrResult, reached through an import alias, with the same
                // hard-cast requirement on its argument.
                return BarcodeResultFragment()
                        .withArguments(argument as QrPaymentResultFragment.Argument)
            }
        };

        abstract fun createFragment(argument: Serializable?): Fragment

        companion object {
            /**
             * Only nine drawer entries map to screens. Any other Menu value yields null, and the
             * caller then changes no screen.
             */
            fun fromMenu(menu: Menu): ScreenIndex? {
                return when (menu) {
                    Menu.qrPayment -> ScreenIndex.qrShow
                    Menu.paymentHistory -> ScreenIndex.paymentHistory
                    Menu.pointHistory -> ScreenIndex.pointHistory
                    Menu.pointRate -> ScreenIndex.pointRate
                    Menu.shopMap -> ScreenIndex.shopMap
                    Menu.shopSearch -> ScreenIndex.shopSearch
                    Menu.information -> ScreenIndex.information
                    Menu.configuration -> ScreenIndex.configuration
                    Menu.help -> ScreenIndex.help
                    else -> null
                }
            }
        }
    }

    /**
     * Defaults open the QR screen with no child argument.
     */
    data class Argument
    (
            val screenIndex: ScreenIndex = ScreenIndex.qrShow,
            val childArgument: Serializable? = null
    )

    /**
     * A placeholder with no fields, used so childArgument always holds a non-null Serializable.
     */
    class EmptySerializable : Serializable
}
