/*
 * Manages one P-256 signing key per account in the Android Keystore and serves it to Flutter over
 * a method channel. Each call first turns the `accountHash` argument into a key alias, then goes
 * to status, create-or-load, public key export, signing or deletion. Failures become Flutter error
 * codes. Key creation tries StrongBox first and falls back to ordinary keystore generation. A new
 * key that the platform does not report as inside secure hardware is deleted again. Keys need no
 * user authentication, and public keys and signatures leave as unpadded URL-safe Base64.
 */
package com.lorsarix.mpc.mpc_app.biometricpayment

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

class BiometricPaymentKeyPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  private var channel: MethodChannel? = null

  /**
   * Opened on first use and shared by every handler; the AndroidKeyStore must be loaded with a
   * null parameter before aliases can be queried.
   */
  private val keyStore: KeyStore by lazy {
    KeyStore.getInstance(ANDROID_KEYSTORE).apply {
      load(null)
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val methodChannel = MethodChannel(binding.binaryMessenger, CHANNEL)
    methodChannel.setMethodCallHandler(this)
    channel = methodChannel
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel?.setMethodCallHandler(null)
    channel = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    try {
      // The alias is built before dispatch, so any call without a valid `accountHash`, even an
      // unknown method, fails with invalid_argument instead of reaching notImplemented.
      val alias = alias(call)
      when (call.method) {
        "paymentKeyStatus" -> result.success(status(alias))
        "ensurePaymentKey" -> result.success(identity(alias, loadOrCreate(alias)))
        "getPaymentPublicKey" -> result.success(mapOf("publicKey" to publicKey(alias, load(alias))))
        "signPaymentEnrollment" -> {
          val message = call.argument<ByteArray>("message")
            ?: throw PaymentKeyException("invalid_argument", "message must be bytes")
          if (message.isEmpty()) {
            throw PaymentKeyException("invalid_argument", "message cannot be empty")
          }
          val signature = Signature.getInstance(SIGNATURE_ALGORITHM).run {
            // `load` throws key_not_found when the alias is absent, so signing never creates a
            // key; `ensurePaymentKey` must have run first.
            initSign(load(alias))
            update(message)
            sign()
          }
          result.success(mapOf("signature" to encode(signature)))
        }
        "deletePaymentKey" -> {
          // Deleting an absent key still reports deleted true, so repeated deletes succeed.
          if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias)
          }
          result.success(mapOf("deleted" to true))
        }
        else -> result.notImplemented()
      }
    } catch (error: PaymentKeyException) {
      // Codes raised by this class reach Flutter unchanged; any other exception is reported under
      // the single code key_unavailable.
      result.error(error.code, error.message, null)
    } catch (error: Exception) {
      result.error("key_unavailable", error.message ?: "Payment key operation failed", null)
    }
  }

  private fun alias(call: MethodCall): String {
    val accountHash = call.argument<String>("accountHash")
      ?: throw PaymentKeyException("invalid_argument", "accountHash is required")
    // Only exactly 64 lowercase hex characters pass; uppercase or shorter input is rejected, and
    // the alias is then `ALIAS_PREFIX` followed by the hash.
    if (!ACCOUNT_HASH.matches(accountHash)) {
      throw PaymentKeyException("invalid_argument", "accountHash is invalid")
    }
    return ALIAS_PREFIX + accountHash
  }

  /**
   * Never throws: a present key that cannot be loaded or inspected is reported as unavailable
   * rather than as an error.
   */
  private fun status(alias: String): Map<String, Any> =
    try {
      when {
        !keyStore.containsAlias(alias) ->
          mapOf("availability" to "key_not_found", "hardwareBacked" to false)
        else -> {
          val privateKey = load(alias)
          mapOf(
            "availability" to "available",
            "hardwareBacked" to isHardwareBacked(privateKey),
          )
        }
      }
    } catch (_: Exception) {
      mapOf("availability" to "unavailable", "hardwareBacked" to false)
    }

  private fun identity(alias: String, privateKey: PrivateKey): Map<String, Any> =
    mapOf(
      "publicKey" to publicKey(alias, privateKey),
      "hardwareBacked" to isHardwareBacked(privateKey),
      "algorithm" to ALGORITHM_NAME,
    )

  private fun load(alias: String): PrivateKey {
    if (!keyStore.containsAlias(alias)) {
      throw PaymentKeyException("key_not_found", "Biometric payment key was not found")
    }
    return keyStore.getKey(alias, null) as? PrivateKey
      ?: throw PaymentKeyException("key_invalid", "Biometric payment key is invalid")
  }

  private fun loadOrCreate(alias: String): PrivateKey {
    // An existing key is returned as is, without the hardware check applied to newly created keys.
    if (keyStore.containsAlias(alias)) return load(alias)

    val privateKey = try {
      generate(alias, strongBox = true)
    } catch (_: StrongBoxUnavailableException) {
      generate(alias, strongBox = false)
    } catch (_: Exception) {
      // Any other failure may have left an entry under the alias, so it is removed before the one
      // retry; a second failure propagates and ends as key_unavailable.
      if (keyStore.containsAlias(alias)) {
        keyStore.deleteEntry(alias)
      }
      generate(alias, strongBox = false)
    }

    // A key outside secure hardware is removed, so a later ensure call attempts generation again
    // instead of finding a software key.
    if (!isHardwareBacked(privateKey)) {
      keyStore.deleteEntry(alias)
      throw PaymentKeyException(
        "hardware_unavailable",
        "Android Keystore did not create a hardware-backed payment key",
      )
    }
    return privateKey
  }

  private fun generate(alias: String, strongBox: Boolean): PrivateKey {
    val purposeMask = KeyProperties.PURPOSE_SIGN
    val builder = KeyGenParameterSpec.Builder(alias, purposeMask)
      .setAlgorithmParameterSpec(ECGenParameterSpec(CURVE_NAME))
      .setDigests(KeyProperties.DIGEST_SHA256)
      .setUserAuthenticationRequired(false)

    if (strongBox) {
      builder.setIsStrongBoxBacked(true)
    }

    // Generation stores the pair under the alias inside the keystore itself; the result is read
    // back through `load` so callers get the keystore-held handle.
    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE).apply {
      initialize(builder.build())
      generateKeyPair()
    }

    return load(alias)
  }

  private fun publicKey(alias: String, privateKey: PrivateKey): String {
    // The public key comes from the certificate the keystore stores alongside the pair; `encoded`
    // is the X.509 SubjectPublicKeyInfo form.
    val certificate = keyStore.getCertificate(alias)
      ?: throw PaymentKeyException("key_invalid", "Payment public key is unavailable")
    val encoded = certificate.publicKey.encoded
    return encode(encoded)
  }

  /**
   * Asks the AndroidKeyStore key factory for `KeyInfo`; any failure counts as not hardware backed,
   * which makes `loadOrCreate` delete a new key.
   */
  private fun isHardwareBacked(privateKey: PrivateKey): Boolean =
    try {
      val factory = KeyFactory.getInstance(privateKey.algorithm, ANDROID_KEYSTORE)
      val keyInfo = factory.getKeySpec(privateKey, KeyInfo::class.java)
      keyInfo.isInsideSecureHardware
    } catch (_: Exception) {
      false
    }

  /**
   * Uses the URL-safe alphabet with no padding and no line breaks; for example, 32 bytes become 43
   * characters.
   */
  private fun encode(bytes: ByteArray): String =
    Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

  /**
   * `code` becomes the Flutter error code in `onMethodCall`.
   */
  private class PaymentKeyException(val code: String, message: String) : Exception(message)

  companion object {
    private const val CHANNEL = "mpc_flutter/biometric_payment_key"
    private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    private const val ALIAS_PREFIX = "mpc_biometric_payment_key_v1_"
    private const val CURVE_NAME = "secp256r1"
    private const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
    private const val ALGORITHM_NAME = "ECDSA_P256_SHA256"
    private val ACCOUNT_HASH = Regex("^[a-f0-9]{64}$")
  }
}
