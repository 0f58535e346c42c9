/*
 * Carries no fields and only forwards setResponseDate to the ResponseHandler default
 * implementation.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps

import java.io.InputStream
import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

class SettingOverUseResponse: ResponseHandler {
    override fun setResponseDate(stream: InputStream) = super.setResponseDate(stream)
}
