package jp.pellazo.jp_bank.YuchoPayapp.services

/**
 * A response object or a model nested in one: filled from JSON like any ResponseHandler.
 */
interface ResponseModel : ResponseHandler
