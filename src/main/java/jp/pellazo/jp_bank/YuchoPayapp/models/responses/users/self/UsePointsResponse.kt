/*
 * Wraps a UsePointsModel in data, declared var so it can be reassigned.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class UsePointsResponse(var data: UsePointsModel) : ResponseHandler
