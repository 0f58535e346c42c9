/*
 * Holds a registered payment slip parsed from a response and carried between screens in a Parcel.
 * The Parcel constructor and writeToParcel must list the ten fields in the same order.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes

import android.os.Parcel
import android.os.Parcelable
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

/**************************************************************************
 * BarcodeRegisterModel
 *
 * The data of POST payment_slip/{barcode}: the registered payment slip that the barcode confirm
 * screen shows and pays. It travels between screens as a Parcelable.
 **************************************************************************/
data class BarcodeRegisterModel (
    // バーコード
    val barcode: String,
    // 収納先（請求元）名
    val shop_name: String,
    // 請求金額（手数料を除く）
    val amount: Int,
    // 手数料が必要か
    val need_fee: Boolean,
    // 手数料
    val fee: Int?,
    // 手数料名称
    val fee_name: String?,
    // 手数料の説明
    val fee_description: String?,
    // 収納代行会社の種別 (CompanyType.rawValue)
    val company_type: String,
    // 税タイプ (TaxType.rawValue)
    val tax_type: String?,
    // うち消費税額
    val tax_amount: Int?
): Parcelable, ResponseHandler {

    // Parcelから復元する（writeToParcelと同じ順序で読み込む）
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt() != 0,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString()!!,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?
    )

    /**
     * 0 because the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(barcode)
        writeString(shop_name)
        writeInt(amount)
        // need_fee travels as an Int, 1 or 0, and the reader turns any non-zero value back into
        // true.
        writeInt(if (need_fee) 1 else 0)
        // writeValue keeps null for the optional Ints, which writeInt cannot, and the reader casts
        // the value back to Int?.
        writeValue(fee)
        writeString(fee_name)
        writeString(fee_description)
        // The non-null Strings are read back with !!, so writing fields in an order other than the
        // one the constructor reads can throw NullPointerException.
        writeString(company_type)
        writeString(tax_type)
        writeValue(tax_amount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeRegisterModel> = object : Parcelable.Creator<BarcodeRegisterModel> {
            override fun createFromParcel(source: Parcel): BarcodeRegisterModel = BarcodeRegisterModel(source)
            override fun newArray(size: Int): Array<BarcodeRegisterModel?> = arrayOfNulls(size)
        }
    }
}
