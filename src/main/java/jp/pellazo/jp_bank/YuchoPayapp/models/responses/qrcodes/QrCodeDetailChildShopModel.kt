/*
 * Carries a QR code's shop between screens in a Parcel. The Parcel constructor reads the three
 * fields in the order writeToParcel writes them.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import android.os.Parcel
import android.os.Parcelable
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**************************************************************************
 * QrCodeDetailChildShopModel
 *
 * The shop of a QR code detail: its name, and whether paying there needs the user's own PIN.
 **************************************************************************/
data class QrCodeDetailChildShopModel (
    // 店舗ID
    val shop_id: String,
    // 店舗名
    val shop_name: String,
    // 本人認証(PIN)が必要か
    val needs_self_pay_auth: Boolean
): Parcelable, ResponseHandler {

    // Parcelから復元する（writeToParcelと同じ順序で読み込む）
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt() == 1
    )

    /**
     * 0 because the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(shop_id)
        writeString(shop_name)
        // Written as 1 or 0, and the reader takes only 1 as true, so any other Int reads as false.
        writeInt(if (needs_self_pay_auth) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QrCodeDetailChildShopModel> = object : Parcelable.Creator<QrCodeDetailChildShopModel> {
            override fun createFromParcel(source: Parcel): QrCodeDetailChildShopModel = QrCodeDetailChildShopModel(source)
            override fun newArray(size: Int): Array<QrCodeDetailChildShopModel?> = arrayOfNulls(size)
        }
    }
}
