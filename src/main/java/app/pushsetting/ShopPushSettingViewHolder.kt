/*
 * Holds one row of the shop notification list, looking up its name label and switch once when the
 * holder is created so that binding can reuse them.
 */
package app.pushsetting

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.pellazo.jp_bank.YuchoPayapp.R

class ShopPushSettingViewHolder (
    itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

    var shopNameLabel: TextView =  itemView.findViewById<View>(R.id.shop_name_label) as TextView
    var shopSwitch: Switch = itemView.findViewById<View>(R.id.shop_push_setting_switch) as Switch
}
