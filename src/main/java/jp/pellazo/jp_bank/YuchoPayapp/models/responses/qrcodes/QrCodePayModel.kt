package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

/**************************************************************************
 * QrCodePayModel
 *
 *
 **************************************************************************/
data class QrCodePayModel(
    /**
     * レシート番号
     */
    val receipt_id: String,

    /**
     * 支払い状態
     */
    val status: String,

    /**
     * 原資料
     */
    val raw_amount: Int,

    /**
     * 税額
     */
    val tax_amount: Int?,

    /**
     * 支払済額
     */
    val paid_amount: Int,

    /**
     * 税タイプ
     */
    val tax_type: String?,

    /**
     * 税率
     */
    val tax_rate: Int?,

    /**
     * 作成日時
     */
    val created_at: String?,

    /**
     * 支払日時
     */
    val paid_at: String?,

    /**
     * 決済選択タイプ
     */
    val payment_type: String?,

    /**
     * 取引コード
     */
    val trade_code: String,

    /**
     * 自動融資状態
     */
    val auto_financing_status: String?,

    /**
     * 自動融資額
     */
    val auto_financing_amount: Int?
)
