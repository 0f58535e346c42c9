/*
 * Declares RemoteConfigResponse as an interface with no members to implement.
 */
package jp.pellazo.jp_bank.YuchoPayapp.models.responses.remoteConfig

interface RemoteConfigResponse
