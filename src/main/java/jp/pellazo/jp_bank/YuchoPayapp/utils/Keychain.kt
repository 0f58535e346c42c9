package jp.pellazo.jp_bank.YuchoPayapp.utils

/**
 * The stored credentials under the name the API layer uses; the same store as KeystoreCrypto.
 */
typealias Keychain = KeystoreCrypto
