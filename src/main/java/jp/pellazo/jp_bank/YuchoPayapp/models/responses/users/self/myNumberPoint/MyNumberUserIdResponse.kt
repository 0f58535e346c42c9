/*
 * Wraps one MyNumberUserIdModel under a single non-null data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.myNumberPoint

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class MyNumberUserIdResponse(
    val data: MyNumberUserIdModel
) : ResponseHandler
