/*
 * Carries one post office record as four non-null strings and is typed as a ResponseModel.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.account

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseModel

data class PostOfficeDataModel (
    val address: String
    , val jp_network_name: String
    , val jp_bank_name: String
    , val dealer_no: String
) : ResponseModel
