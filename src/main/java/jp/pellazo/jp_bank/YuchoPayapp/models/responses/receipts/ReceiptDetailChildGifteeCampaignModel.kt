/*
 * Holds a campaign record nested in a receipt detail.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReceiptDetailChildGifteeCampaignModel (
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
