/*
 * Wraps a single non-null string, res_xml, as a ResponseModel.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.account

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class PostOfficeModel (
    val res_xml: String
) : ResponseModel
