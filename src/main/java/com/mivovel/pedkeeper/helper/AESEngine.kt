/*
 * Wraps javax.crypto AES in CBC mode with PKCS7 padding. The string overloads turn text into UTF-8
 * bytes and use getKeyBytes to turn Base64 key and IV strings into fixed 32- and 16-byte arrays.
 * They then hand these to the byte overloads, which build a fresh Cipher for each call, so no
 * cipher state is shared between calls. Encrypted output leaves as Base64 text and comes back
 * through decrypt in the same form.
 */
package com.mivovel.pedkeeper.helper

import android.util.Base64

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESEngine {

    private val characterEncoding = "UTF-8"
    private val cipherTransformation = "AES/CBC/PKCS7PADDING"
    private val aesEncryptionAlgorithm = "AES"


    /**
     * Throws if the key is not 16, 24 or 32 bytes or the IV is not 16 bytes; a wrong key or
     * corrupted input usually fails the padding check in doFinal.
     */
    @Throws(Exception::class)
    fun decrypt(cipherText: ByteArray, key: ByteArray, initialVector: ByteArray) : ByteArray {
        val cipher = Cipher.getInstance(cipherTransformation)
        val keySpec = SecretKeySpec(key, aesEncryptionAlgorithm)
        val iv = IvParameterSpec(initialVector)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
        return cipher.doFinal(cipherText)
    }

    @Throws(Exception::class)
    fun encrypt(plainText: ByteArray, key: ByteArray, initialVector: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(cipherTransformation)
        val keySpec = SecretKeySpec(key, aesEncryptionAlgorithm)
        val iv = IvParameterSpec(initialVector)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv)
        return cipher.doFinal(plainText)
    }

    // Base64-decodes the key and pads or truncates it to byteSize bytes
    private fun getKeyBytes(byteSize: Int, key: String): ByteArray {
        val returnKey = ByteArray(byteSize)
        // The key string is read as UTF-8 and then Base64-decoded; input that is not valid Base64
        // makes Base64.decode throw IllegalArgumentException.
        var decodeKey = key.toByteArray(charset = Charset.forName(characterEncoding))
        decodeKey = Base64.decode(decodeKey,Base64.DEFAULT)
        // For example, a 20-byte decoded key with byteSize 32 fills bytes 0 to 19 and leaves 20 to
        // 31 zero, while a 40-byte key keeps only its first 32.
        System.arraycopy(decodeKey, 0, returnKey, 0, Math.min(decodeKey.size, byteSize))
        return returnKey
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String, key: String, iv: String): String {
        var plainTextByte: ByteArray = plainText.toByteArray(charset = Charset.forName(characterEncoding))
        // A 32-byte key selects AES-256, and 16 bytes is the AES block size that CBC requires for
        // the IV.
        val keyBytes = getKeyBytes(32, key)
        val ivBytes = getKeyBytes(16, iv)
        // Base64.DEFAULT adds line breaks and a trailing newline to the output.
        return String(Base64.encode(encrypt(plainTextByte, keyBytes, ivBytes),Base64.DEFAULT),Charsets.UTF_8)
    }

    @Throws(Exception::class)
    fun decrypt(encryptedText: String, key: String, iv: String): String {
        // Uses the same Base64 flag as encrypt, so text produced there decodes here before the
        // byte-level decrypt.
        val encryptedTextByte = Base64.decode(encryptedText,Base64.DEFAULT)
        val keyBytes = getKeyBytes(32, key)
        val ivBytes = getKeyBytes(16, iv)
        val decryptedByte: ByteArray = decrypt(encryptedTextByte, keyBytes, ivBytes)
        return String(decryptedByte, charset = Charset.forName(characterEncoding))
    }

    private fun convertStreamToString(stream: InputStream): String {
        val builder = StringBuilder()
        BufferedReader(InputStreamReader(stream)).forEachLine { builder.append(it) }
        return builder.toString()
    }

}
