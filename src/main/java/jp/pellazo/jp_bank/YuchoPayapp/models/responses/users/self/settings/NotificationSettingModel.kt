/*
 * Holds a notice-acceptance flag and a nullable list of per-shop notification settings.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class NotificationSettingModel(
    val accept_notice: Boolean,
    val shop: List<ShopNotificationSettingModel>?
): ResponseHandler {}
