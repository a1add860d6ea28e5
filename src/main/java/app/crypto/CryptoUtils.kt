package app.crypto

import android.util.Base64

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Cryptographic utilities.
 *
 * This class provides methods for AES encryption/decryption and MD5 hashing.
 */
object CryptoUtils {
    /**
     * Decrypts a Base64-encoded string using AES/CBC/PKCS5Padding.
     *
     * @param strToDecrypt The Base64-encoded string to decrypt
     * @param key The secret key for decryption
     * @param iv The initialization vector
     * @return The decrypted string, or null if decryption fails
     */
    fun decrypt(strToDecrypt: String, key: String, iv: String): String? {
        // AES needs a 16, 24 or 32 byte key and a 16 byte IV after UTF-8 encoding. Other lengths
        // make init throw, which ends in null.
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val ivParameterSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            // A wrong key, wrong IV or bad padding throws here and is reported as null, not as an
            // exception.
            val plainText = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT))

            return String(plainText, Charsets.UTF_8)
        } catch (e: Exception) {
            println("Error while decrypting: $e")
            return null
        }
    }

    /**
     * Encrypts a string using AES/CBC/PKCS5Padding and returns Base64-encoded result.
     *
     * @param strToEncrypt The string to encrypt
     * @param key The secret key for encryption
     * @param iv The initialization vector
     * @return The Base64-encoded encrypted string, or null if encryption fails
     */
    fun encrypt(strToEncrypt: String, key: String, iv: String): String? {
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val ivParameterSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
            val cipherText = cipher.doFinal(strToEncrypt.toByteArray(Charsets.UTF_8))
            // Base64.DEFAULT wraps lines and ends with a newline. decrypt accepts this output as
            // it is.
            return Base64.encodeToString(cipherText, Base64.DEFAULT)
        } catch (e: Exception) {
            println("Error while encrypting: $e")
            return null
        }
    }

    /**
     * Calculates MD5 hash of the input string.
     *
     * @param input The string to hash
     * @return The MD5 hash as a 32-character hex string
     * @throws NoSuchAlgorithmException if MD5 algorithm is not available
     */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val messageDigest = md.digest(input.toByteArray(Charsets.UTF_8))
        // Signum 1 reads the digest as positive, so the hex text never gets a leading minus.
        val no = BigInteger(1, messageDigest)
        val hashText = no.toString(16)
        // toString(16) drops leading zeros. A digest starting with byte 0x0f gives 31 hex
        // characters, and the padding restores 32.
        return hashText.padStart(32, '0')
    }
}
