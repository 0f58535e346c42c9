/*
 * Encodes strings to unpadded URL-safe Base64 and decodes such text back to bytes, both through
 * android.util.Base64.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import android.util.Base64

/**
 * Base64url (RFC 4648 section 5) as the FIDO app exchanges it: '-' and '_' in place of '+' and
 * '/', one line, no '=' padding. Used for the redirect_uri handed to the FIDO app and for the QR
 * image the FIDO initialisation returns.
 */
class UrlSafeBase64 {

    /**
     * The text is taken as UTF-8 bytes, and padding is dropped, so "a" gives "YQ" rather than
     * "YQ==".
     */
    fun encodeUrlSafeBase64(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /**
     * Accepts the text with or without padding.
     */
    fun decodeUrlSafeBase64(text: String): ByteArray =
        Base64.decode(text, Base64.URL_SAFE or Base64.NO_WRAP)
}
