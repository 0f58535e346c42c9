/*
 * Holds a campaign record for a receipt list entry, with the same fields as
 * ReceiptDetailChildGifteeCampaignModel but declared as a separate type, so the two are not
 * interchangeable.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptListGifteeCampaignModel (
    val giftee_campaign_id: Long,
    val campaign_name: String,
    val campaign_guidance: String,
    val display_end_at: String,
    val url: String?
) : ResponseHandler {

    override fun setResponseDate(stream: InputStream) {
        super.setResponseDate(stream)
    }
}
