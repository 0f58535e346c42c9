/*
 * A link span that opens the first value of its map as a URI in a viewer activity started from the
 * fragment.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

class UrlClickSpan(val map: HashMap<String, String>,val con : UserInformationFragment) : ClickableSpan() {

    override fun onClick(textView: View) {
        // HashMap order is unspecified, and an empty map throws here.
        val firstEntry = map.entries.first().value
        val uri = Uri.parse(firstEntry)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        con.startActivity(intent)
    }
}
