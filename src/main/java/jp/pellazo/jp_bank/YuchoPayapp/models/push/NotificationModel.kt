/*
 * Bundles a push type with both submodels; the empty companion hosts the create extensions.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.push

data class NotificationModel(
    val dioraPushType: DioraPushType,
    val paymentModel: PaymentModel,
    val informationModel: InformationModel
) {
    companion object
}
