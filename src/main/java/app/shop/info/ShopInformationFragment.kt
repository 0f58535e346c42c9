/*
 * Shows shop notices as an inbox screen by configuring InboxFragment through overrides: notice
 * type "shop_notice", an InboxAdapter that starts with an empty list and the table row layout, and
 * the fragment layout and list ids. It logs the information page view once the view is created and
 * swaps the list for a label when the list is empty.
 */
package app.shop.info

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.notice.inbox.InboxFragment
import app.notice.inbox.InboxFragment.InboxAdapter
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ShopInformationFragment: InboxFragment() {

    private val noticeKeys = listOf("shop_notice")
    override val noticeTypes: List<String> = noticeKeys

    private val tableConfig = InboxAdapter(emptyList(), R.layout.shop_information_table)
    override val adapter: InboxAdapter = tableConfig

    override val layoutRes: Int = R.layout.shop_information_fragment
    override val recyclerViewId: Int = R.id.shopInformationList

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.information.rawValue)
    }

    // Shows the "no information" label and hides the list
    override fun onEmptyList() {
        // Both views are looked up on the root activity, not the fragment's own view, and a view
        // that is not found is skipped. The label argument joins msg047, "の" and msg017 into one
        // string for msg332.
        getRootActivity().findViewById<TextView>(R.id.shop_information_zero_label)?.let { label ->
            label.text = getFormattedString(R.string.msg332,
                getString2(R.string.msg047) + "の" + getString2(R.string.msg017))
            label.visibility = View.VISIBLE
        }
        // INVISIBLE rather than GONE keeps the list's space in the layout.
        getRootActivity().findViewById<RecyclerView>(recyclerViewId)?.let {
            it.visibility = View.INVISIBLE
        }
    }
}
