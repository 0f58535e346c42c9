/*
 * Describes one shop's notification setting: its id, name and whether its notices are accepted.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class ShopNotificationSettingModel(
    val shop_id: String,
    val shop_name: String,
    val accept_shop_notice: Boolean
): ResponseHandler {}
