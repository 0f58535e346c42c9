package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**************************************************************************
 * QrCodePayPutModel
 *
 *
 **************************************************************************/
data class QrCodePayPutModel(
    // ｑｒトランコード
    val qr_tran_code: String,

    // 原資料
    val raw_amount: Int,

    // 税額
    val tax_amount: Int,


    // 支払済額
    val paid_amount: Int,

    // 税タイプ
    val tax_type: String,

    // 税率
    val tax_rate: Int,

    // QRコード明細描写
    val shop: QrCodePayPutShopModel
): ResponseHandler
