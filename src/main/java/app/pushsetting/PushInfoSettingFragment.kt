/*
 * Shows a push-notification settings screen with one global switch and a per-shop list, and the
 * list section is visible only when notices are accepted and shops exist. onViewCreated logs the
 * screen and calls loadSettings. loadSettings fetches through the presenter, sets the switch,
 * fills the shared shopAdapter and shows or hides the shop section. onStart wires the toolbar back
 * button to the configuration screen and wires the switch to the presenter's update call.
 * acceptNotice and hasShops hold the state that loadSettings and the switch callback both pass on
 * to setSectionsVisible.
 */
package app.pushsetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ConditionCheck
import app.base.Titled
import app.context.localizable
import app.context.rootContext
import app.home2.HomeFragment
import app.home.HomeFragment as MainScreen
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PushInfoSettingFragment : Fragment(), Titled, ConditionCheck {

    override val title= localizable(R.string.msg077)

    val settingsLoader = NotificationSettingPresenter()

    var acceptNotice: Boolean = true

    /**
     * Stays false until a fetch returns a non-null shop list.
     */
    var hasShops: Boolean = false

    /**
     * Created once with an empty list and refilled by setShops on each fetch, so reloads keep the
     * same adapter instance.
     */
    val shopAdapter = ShopNotificationAdapter(listOf())

    override fun onStart() {
        super.onStart()

        view?.findViewById<Toolbar>(R.id.toolbar_push_setting)?.setNavigationOnClickListener {
                openConfiguration()
            }

        view?.findViewById<Switch>(R.id.push_info_setting_switch)?.setOnCheckedChangeListener { _, isChecked ->
            settingsLoader.updateNotificationSetting(isChecked) {

                // Turning notices on refetches the settings so the shop list and section follow
                // the server data; the early return skips the hide path below.
                if (isChecked) {
                    loadSettings()
                    return@updateNotificationSetting
                }

                acceptNotice = isChecked
                setSectionsVisible(acceptNotice)
            }
        }
    }

    /**
     * Returns false after starting navigation to the configuration screen, the same target the
     * toolbar back button uses.
     */
    override fun check(): Boolean {
        openConfiguration()
        return false
    }


    private fun openConfiguration() {
        // Replaces the root container with a HomeFragment opened at the configuration index,
        // sliding in from the left and out to the right.
        rootContext.setRootContainer(HomeFragment().withArgument(
            HomeFragment.Argument(MainScreen.ScreenIndex.configuration)
        ), R.anim.slide_in_left, R.anim.slide_out_right
        )
    }

    private fun loadSettings() {
        settingsLoader.fetchNotificationSetting { data ->

            acceptNotice = data.data.accept_notice

            view?.findViewById<Switch>(R.id.push_info_setting_switch)?.isChecked  = acceptNotice
            // A null shop list leaves hasShops at its previous value, while an empty list sets it
            // to false.
            data.data.shop?.let { hasShops = it.isNotEmpty() }

            shopAdapter.setShops(data.data.shop)

            (rootContext.findViewById<View>(R.id.shop_push_setting_recycler_view) as? RecyclerView)?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = shopAdapter
            }

            // Show or hide the store section
            setSectionsVisible(acceptNotice);
        }
    }
    private fun setSectionsVisible(isVisible: Boolean){
        // Both conditions are needed, so acceptNotice true with no shops still hides the section;
        // INVISIBLE keeps the hidden views' layout space.
        if(hasShops && isVisible){
            view?.findViewById<TextView>(R.id.store_pushsetting_title)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.section_2_top)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.shop_push_setting_recycler_view)?.let {
                it.visibility = View.VISIBLE
                it.overScrollMode = View.OVER_SCROLL_NEVER
            }
        }else{
            view?.findViewById<TextView>(R.id.store_pushsetting_title)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.section_2_top)?.visibility = View.INVISIBLE
            view?.findViewById<RecyclerView>(R.id.shop_push_setting_recycler_view)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.section_2_bottom)?.visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.pushNotificationSetting.rawValue)

        loadSettings()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pushinfo_setting_fragment, container, false)
    }

}
