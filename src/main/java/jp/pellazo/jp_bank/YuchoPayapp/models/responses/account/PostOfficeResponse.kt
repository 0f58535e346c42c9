/*
 * Nests a required PostOfficeModel under data, so a PostOfficeResponse reaches res_xml through
 * data.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.account

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class PostOfficeResponse (
    val data: PostOfficeModel
) : ResponseModel
