/*
 * Builds requests for the coupon endpoints, where a single class covers six operations. The kind
 * value picks both the HTTP method and the path suffix. The sort and order values shape only the
 * list query. The uuid value picks the coupon for the other kinds. The path prefix always holds
 * the current Popinfo ID, and it is read again each time the path is built.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.request.popinfo

import android.content.Context
import jp.iridge.popinfo.sdk.Popinfo
import jp.pellazo.jp_bank.YuchoPayapp.b as App
import jp.pellazo.jp_bank.YuchoPayapp.constants.PopinfoConst
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.popinfo.CouponResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.popinfo.CouponResultModel
import jp.pellazo.jp_bank.YuchoPayapp.services.r as PopinfoRequest

class CouponRequest(
    val uuid : String = "",
    val kind : PopinfoPath,
    val sort : PopinfoSort = PopinfoSort.prioriy,
    val order : PopinfoOrder = PopinfoOrder.asc
) : PopinfoRequest<CouponResultModel> {

    override val method: PopinfoConst.Method
        get() {
            // The when lists every PopinfoPath constant, so adding a new kind will not compile
            // until it gets a method here.
            return when (kind) {
                PopinfoPath.getList -> PopinfoConst.Method.get
                PopinfoPath.getDetail -> PopinfoConst.Method.get
                PopinfoPath.requestDistribute -> PopinfoConst.Method.post
                PopinfoPath.useCoupon -> PopinfoConst.Method.post
                PopinfoPath.makeFavorite -> PopinfoConst.Method.post
                PopinfoPath.cancelFavorite -> PopinfoConst.Method.delete
            }
        }

    override val path: String
        get() {
            // Popinfo.getPopinfoId is given App.b() cast to Context.
            val prefix = "/api/v1/users/yuchopay/a/${Popinfo.getPopinfoId(App.b() as Context)}/coupons"
            val suffix = when (kind) {
                // With the default sort and order, the suffix is "/?sort=priority&order=asc".
                // getList ignores uuid, and the other kinds ignore sort and order.
                PopinfoPath.getList -> "/?sort=${sort.rawValue}&order=${order.rawValue}"
                PopinfoPath.getDetail -> "/$uuid/"
                PopinfoPath.requestDistribute -> "/$uuid/distribute/"
                PopinfoPath.useCoupon -> "/$uuid/use/"
                PopinfoPath.makeFavorite -> "/$uuid/favorite/"
                // makeFavorite and cancelFavorite share this path and differ only by method: POST
                // adds the favorite and DELETE removes it.
                PopinfoPath.cancelFavorite -> "/$uuid/favorite/"
            }
            return  "$prefix$suffix"
        }


    override fun responseType(): Class<CouponResponse<CouponResultModel>> {
        // A class literal cannot carry a type argument, so the raw CouponResponse class is cast,
        // unchecked, to the parameterized type.
        return CouponResponse::class.java as Class<CouponResponse<CouponResultModel>>
    }
}
