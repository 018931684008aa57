/*
 * Manages a single device-wide P-256 signing key in the Android Keystore under a fixed alias and
 * serves it to Flutter over a method channel. Handlers run on a background task queue. A status
 * query only inspects the key. `ensureKey`, `getPublicKey` and `sign` all go through
 * `loadOrCreateKey`, so whichever of them runs first creates the key, trying StrongBox before
 * ordinary generation. The device id is the hex SHA-256 of the certificate's encoded public key,
 * and outgoing bytes are unpadded URL-safe Base64. Errors carry the thrown exception's code or
 * fall back to key_unavailable.
 */
package com.lorsarix.mpc.mpc_app.deviceidentity

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

class DeviceIdentityPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    companion object {
        private const val CHANNEL = "mpc_flutter/device_identity"
        private const val ALIAS = "mpc_device_key_v1"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"

        /**
         * The returned plugin holds the channel, so it is the instance whose
         * `onDetachedFromEngine` releases the handler.
         */
        @JvmStatic
        fun register(binding: FlutterPlugin.FlutterPluginBinding): DeviceIdentityPlugin {
            val plugin = DeviceIdentityPlugin()
            plugin.onAttachedToEngine(binding)
            return plugin
        }
    }

    private var channel: MethodChannel? = null

    /**
     * Opened on first use; loading with a null parameter is required before AndroidKeyStore
     * aliases can be queried.
     */
    private val keyStore: KeyStore by lazy {
        KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // With a background task queue, calls are handled off the platform main thread, so slow
        // key generation does not block it.
        val taskQueue = binding.binaryMessenger.makeBackgroundTaskQueue()
        val methodChannel =
            MethodChannel(
                binding.binaryMessenger,
                CHANNEL,
                StandardMethodCodec.INSTANCE,
                taskQueue
            )
        methodChannel.setMethodCallHandler(this)
        channel = methodChannel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "status" -> result.success(statusMap())
                "ensureKey" -> result.success(identityMap(loadOrCreateKey()))
                "getPublicKey" -> result.success(mapOf("publicKey" to publicKey(loadOrCreateKey())))
                "deleteKey" -> {
                    // Deleting an absent key still succeeds; after a delete, the next creating
                    // call generates a new pair and therefore a different `deviceId`.
                    if (keyStore.containsAlias(ALIAS)) {
                        keyStore.deleteEntry(ALIAS)
                    }
                    result.success(mapOf("deleted" to true))
                }
                "sign" -> {
                    val message = call.argument<ByteArray>("message")
                        ?: throw DeviceIdentityException(
                            "invalid_argument",
                            "message must be bytes"
                        )
                    if (message.isEmpty()) {
                        throw DeviceIdentityException(
                            "invalid_argument",
                            "Cannot sign an empty message"
                        )
                    }
                    val signer = Signature.getInstance("SHA256withECDSA")
                    // Signing also creates the key on demand, so a first `sign` call generates it
                    // before signing.
                    signer.initSign(loadOrCreateKey())
                    signer.update(message)
                    result.success(mapOf("signature" to encode(signer.sign())))
                }
                else -> result.notImplemented()
            }
        } catch (error: DeviceIdentityException) {
            result.error(error.code, error.message, null)
        } catch (error: Exception) {
            result.error("key_unavailable", error.message ?: "Device Key operation failed", null)
        }
    }

    private fun statusMap(): Map<String, Any> {
        return try {
            // Status never generates a key, and `algorithm` and `platform` are fixed values in
            // every branch.
            if (!keyStore.containsAlias(ALIAS)) {
                return mapOf(
                    "availability" to "key_not_found",
                    "algorithm" to "ECDSA_P256_SHA256",
                    "hardwareBacked" to false,
                    "platform" to "android"
                )
            }
            // If the entry is not a private key, the cast throws and the catch below reports
            // unavailable; `deviceId` appears only in the available branch.
            val key = keyStore.getKey(ALIAS, null) as PrivateKey
            mapOf(
                "availability" to "available",
                "algorithm" to "ECDSA_P256_SHA256",
                "hardwareBacked" to isHardwareBacked(key),
                "platform" to "android",
                "deviceId" to deviceId(key)
            )
        } catch (_: Exception) {
            mapOf(
                "availability" to "unavailable",
                "algorithm" to "ECDSA_P256_SHA256",
                "hardwareBacked" to false,
                "platform" to "android"
            )
        }
    }

    private fun identityMap(key: PrivateKey): Map<String, Any> =
        mapOf(
            "deviceId" to deviceId(key),
            "publicKey" to publicKey(key),
            "algorithm" to "ECDSA_P256_SHA256",
            "hardwareBacked" to isHardwareBacked(key)
        )

    private fun loadOrCreateKey(): PrivateKey {
        if (keyStore.containsAlias(ALIAS)) {
            // An entry that is present but not a private key yields key_invalid rather than being
            // replaced.
            return keyStore.getKey(ALIAS, null) as? PrivateKey
                ?: throw DeviceIdentityException("key_invalid", "Stored Device Key is invalid")
        }

        return try {
            generateKey(strongBox = true)
        } catch (_: StrongBoxUnavailableException) {
            generateKey(strongBox = false)
        } catch (_: Exception) {
            // No hardware check follows, so a key outside secure hardware is kept and reported
            // with `hardwareBacked` false.
            generateKey(strongBox = false)
        }
    }

    private fun generateKey(strongBox: Boolean): PrivateKey {
        val purposeMask = KeyProperties.PURPOSE_SIGN
        val builder = KeyGenParameterSpec.Builder(ALIAS, purposeMask)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setUserAuthenticationRequired(false)

        if (strongBox) {
            builder.setIsStrongBoxBacked(true)
        }

        KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            ANDROID_KEYSTORE
        ).apply {
            initialize(builder.build())
            generateKeyPair()
        }

        // Generation stores the pair under `ALIAS`, so the private key is read back from the
        // keystore rather than taken from the generated pair.
        return keyStore.getKey(ALIAS, null) as PrivateKey
    }

    private fun publicKey(key: PrivateKey): String {
        val certificate = keyStore.getCertificate(ALIAS)
            ?: throw DeviceIdentityException("key_invalid", "Device Key certificate is unavailable")
        val encoded = certificate.publicKey.encoded
        return encode(encoded)
    }

    private fun deviceId(key: PrivateKey): String {
        // The id depends only on the stored certificate's public key, so it stays the same until
        // the key is deleted and regenerated.
        val certificate = keyStore.getCertificate(ALIAS)
            ?: throw DeviceIdentityException("key_invalid", "Device Key certificate is unavailable")
        val encoded = certificate.publicKey.encoded
        return MessageDigest.getInstance("SHA-256")
            .digest(encoded)
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Reads `KeyInfo` through the AndroidKeyStore key factory; any failure is reported as false
     * rather than as an error.
     */
    private fun isHardwareBacked(key: PrivateKey): Boolean {
        return try {
            val keyInfo = KeyFactory
                .getInstance(key.algorithm, ANDROID_KEYSTORE)
                .getKeySpec(key, KeyInfo::class.java)
            keyInfo.isInsideSecureHardware
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Uses the URL-safe alphabet with no padding and no line breaks; for example, 32 bytes become
     * 43 characters.
     */
    private fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
    }

    /**
     * `code` is passed through unchanged as the Flutter error code.
     */
    private class DeviceIdentityException(val code: String, message: String) : Exception(message)
}
