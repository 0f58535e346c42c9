/*
 * Wraps a UseStateModel in a mutable data property.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class UseStateResponse(var data: UseStateModel) : ResponseHandler
