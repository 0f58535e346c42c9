package app.payment.history.detail

/**
 * One goods row of a receipt's detail list: name, unit price, quantity and the row's total
 * (quantity times unit price). Each part may be missing; ReceiptDetailAdapter shows a missing
 * part as an empty string.
 */
data class ReceiptItem(
    val name: String?,
    val unitPrice: Int?,
    val quantity: Int?,
    val price: Int?
) {
    /** 商品・サービス名 */
    val itemName: String?
        get() = name

    /** 合計金額 */
    val sumPrice: Int?
        get() = price
}
