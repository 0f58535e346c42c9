/*
 * Wraps a single PostOfficeModel under a data field as a ResponseHandler.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class PostOfficeResponse(val data: PostOfficeModel) : ResponseHandler
