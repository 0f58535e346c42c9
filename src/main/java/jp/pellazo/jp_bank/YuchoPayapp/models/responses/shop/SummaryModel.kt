/*
 * Carries a summary whose single field, count, is a nullable String rather than a number.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop

import jp.pellazo.jp_bank.YuchoPayapp.services.ResponseHandler

data class SummaryModel(
    val count: String?
) : ResponseHandler
