package app.crypto

import app.core.FirebaseHelper

/**
 * Decodes the cloud database's answers: AES/CBC Base64 under the remote config values
 * "cloud_db_aes" (key) and "cloud_db_iv".
 */
object ContentDecoder {
    /**
     * Null when the text does not decrypt.
     */
    fun decryptBase64(text: String): String? =
        CryptoUtils.decrypt(text, FirebaseHelper.getString("cloud_db_aes"), FirebaseHelper.getString("cloud_db_iv"))
}
