/*
 * storeValue encrypts each value under a single Keystore key obtained from secretKey. It saves the
 * Base64 IV and the Base64 ciphertext joined by a colon. getStoredValue splits that text, decrypts
 * it and turns any decryption failure into null. Both methods go through preferences() and
 * secretKey() on every call, so nothing is cached in the object.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.context.rootContext
import app.util.StorageKey
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Stores the credentials (tokens, login id, PIN, device token, lock counter) encrypted with
 * AES/GCM in a private preferences file. The key lives in the Android Keystore.
 */
class KeystoreCrypto {

    fun getStoredValue(key: StorageKey): String? {
        val stored = preferences().getString(key.key, null) ?: return null
        val parts = stored.split(":")
        // Base64 never contains a colon, so a well-formed entry splits into exactly two parts;
        // anything else reads as not stored.
        if (parts.size != 2) return null
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, Base64.decode(parts[0], Base64.NO_WRAP)))
            // doFinal also checks the 128-bit GCM tag, so an altered IV or ciphertext throws and
            // yields null rather than wrong text.
            String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            // A value that can no longer be decrypted (key gone) reads as not stored.
            null
        }
    }

    /**
     * null removes the value.
     */
    fun storeValue(key: StorageKey, value: String?) {
        if (value == null) {
            preferences().edit().remove(key.key).apply()
            return
        }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher picks a fresh random one for each write; that is why the
        // IV is saved next to the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        val encrypted = Base64.encodeToString(cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        // apply writes to disk in the background, but a following getStoredValue in this process
        // already sees the new entry.
        preferences().edit().putString(key.key, "$iv:$encrypted").apply()
    }

    private fun preferences(): SharedPreferences =
        rootContext.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    // One key for every thread: the first call creates it, and concurrent first calls must not
    // each create (and store) their own.
    private fun secretKey(): SecretKey {
        synchronized(KeystoreCrypto::class.java) {
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
            (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            generator.init(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            // A key generated in AndroidKeyStore is saved there under KEY_ALIAS, so the next call
            // finds it through getKey.
            return generator.generateKey()
        }
    }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "jp.pellazo.jp_bank.YuchoPayapp.keystore"
        private const val PREFERENCES_NAME = "jp.pellazo.jp_bank.YuchoPayapp.keystore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_BITS = 128
    }
}
