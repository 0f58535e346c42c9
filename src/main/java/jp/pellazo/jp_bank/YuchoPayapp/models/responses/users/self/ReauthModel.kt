/*
 * Carries only the reauth_required flag; a plain class, so equality is by reference.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class ReauthModel (val reauth_required: Boolean) : ResponseHandler
