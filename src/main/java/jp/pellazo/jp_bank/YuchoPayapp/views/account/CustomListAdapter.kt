/*
 * Array adapter that renders each string item into the custom_listview row layout and sets it as
 * the text of the itemText view. A recycled row is reused only for the foreignPublic value; every
 * other item gets a freshly inflated row.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.pellazo.jp_bank.YuchoPayapp.R

class CustomListAdapter(
    context: Context,
    resource: Int,
    objects: List<String>
) : ArrayAdapter<String>(context, resource, objects) {
    // View構築用のInflaterを管理
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // 現在描画しようとしている種類のデータを取得
        val item = getItem(position)

        // convertView が null の場合はインフレーションを行う
        if (convertView == null) {
            // レイアウトXMLからViewを生成する
            convertView = inflater.inflate(R.layout.custom_listview, null)
        }
        // foreignPublic 以外の項目は常に View を生成し直す
        if(item != EmploymentType.foreignPublic.value){
            convertView = inflater.inflate(R.layout.custom_listview, null)
        }
        // The !! cannot fail here, because a null convertView was replaced by a newly inflated row
        // above.
        val itemText = convertView!!.findViewById<TextView>(R.id.itemText)
        itemText.text = item
        return convertView
    }
}
