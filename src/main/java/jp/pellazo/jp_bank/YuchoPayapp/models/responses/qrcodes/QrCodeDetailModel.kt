/*
 * Holds one QR code's detail fields and its shop, and turns them into an Android Parcel and back.
 * The Parcel constructor must read the twelve fields in the same order that writeToParcel writes
 * them, so any field change must be made in both places.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import android.os.Parcel
import android.os.Parcelable
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**************************************************************************
 * QrCodeDetailModel
 *
 *
 **************************************************************************/
data class QrCodeDetailModel (
    // QRコード
    val qr_code: String,
    // qrトランコード
    val qr_tran_code: String,
    // 原資料
    val raw_amount: Int,
    // 税タイプ
    val tax_type: String,
    // 税率
    val tax_rate: Int,
    // 有効期限
    val expired_at: String,
    // 仮支払い金額
    val temp_paid_amount: Int,
    // QRアイテムタイプ
    val qr_item_type: String,
    // データ値　itemname
    val item_name: String?,
    // データ値　itemdescription
    val item_description: String?,
    // データ値　itemimagefile
    val item_image_file: String?,
    // QRコード明細描写を保存する
    val shop: QrCodeDetailChildShopModel

): Parcelable, ResponseHandler {

    // Parcelから復元する（writeToParcelと同じ順序で読み込む）
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<QrCodeDetailChildShopModel>(QrCodeDetailChildShopModel::class.java.classLoader)!!
    )

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(qr_code)
        writeString(qr_tran_code)
        writeInt(raw_amount)
        writeString(tax_type)
        writeInt(tax_rate)
        writeString(expired_at)
        writeInt(temp_paid_amount)
        writeString(qr_item_type)
        // The three item fields may be null, so the constructor reads them back without the
        // non-null assertion used for the other strings.
        writeString(item_name)
        writeString(item_description)
        writeString(item_image_file)
        // The shop is written as its own Parcelable, so reading it back needs the shop class's
        // class loader.
        writeParcelable(shop, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QrCodeDetailModel> = object : Parcelable.Creator<QrCodeDetailModel> {
            override fun createFromParcel(source: Parcel): QrCodeDetailModel = QrCodeDetailModel(source)
            override fun newArray(size: Int): Array<QrCodeDetailModel?> = arrayOfNulls(size)
        }
    }
}
