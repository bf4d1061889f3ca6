package com.renrelix.native_video_player.network

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.security.Security

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONObject

internal class SecurePlaybackNetworkStore(context: Context) {
    private val file = File(context.noBackupFilesDir, FILE_NAME)
    private val atomic = AtomicFile(file)

    fun read(): String? = synchronized(lock) {
        if (!exists()) return null
        requireKeystore()
        try {
            val data = atomic.openRead().use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    if (output.size() + read > MAX_JSON_BYTES + 64) throw IOException()
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
            if (data.size < 32 ||
                !data.copyOfRange(0, 4).contentEquals(MAGIC)
            ) throw IOException()
            val iv = data.copyOfRange(4, 16)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(false), GCMParameterSpec(GCM_TAG_BITS, iv))
            cipher.updateAAD(MAGIC)
            val plain = cipher.doFinal(data, 16, data.size - 16)
            if (plain.size > MAX_JSON_BYTES) throw IOException()
            String(plain, Charsets.UTF_8).also { JSONObject(it) }
        } catch (_: Exception) {
            throw Failure("network_storage_read_failed")
        }
    }

    fun write(value: String) = synchronized(lock) {
        val plain = value.toByteArray(Charsets.UTF_8)
        if (plain.size > MAX_JSON_BYTES) throw Failure("network_settings_invalid")
        try { JSONObject(value) } catch (_: Exception) { throw Failure("network_settings_invalid") }
        requireKeystore()
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key(true))
            cipher.updateAAD(MAGIC)
            val encrypted = cipher.doFinal(plain)
            val iv = cipher.iv
            if (iv.size != 12) throw IOException()
            val stream = atomic.startWrite()
            try {
                stream.write(MAGIC)
                stream.write(iv)
                stream.write(encrypted)
                atomic.finishWrite(stream)
            } catch (error: Exception) {
                atomic.failWrite(stream)
                throw error
            }
        } catch (_: Exception) {
            throw Failure("network_storage_write_failed")
        }
    }

    fun clear() = synchronized(lock) {
        try {
            atomic.delete()
            if (exists()) throw IOException()
        } catch (_: Exception) {
            throw Failure("network_storage_clear_failed")
        }
    }

    private fun exists(): Boolean =
        file.exists() || File(file.path + ".bak").exists()

    private fun key(create: Boolean): SecretKey {
        val keystore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keystore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        if (!create) throw IOException()
        val generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    /** Read and write need the AndroidKeyStore provider; without it the store is unavailable. */
    private fun requireKeystore() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            throw Failure("network_storage_unavailable")
        }
    }

    class Failure(val code: String) : Exception()

    companion object {
        const val FILE_NAME = "zuno-playback-network-v1.enc"
        private const val KEY_ALIAS = "zuno.playback_network.aes.v1"
        private val MAGIC = byteArrayOf('Z'.code.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 1)
        private const val GCM_TAG_BITS = 128
        private const val MAX_JSON_BYTES = 64 * 1024
        private val lock = Any()
    }
}
