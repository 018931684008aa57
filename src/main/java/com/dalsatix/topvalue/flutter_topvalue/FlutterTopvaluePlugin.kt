/*
 * Connects a Flutter method channel named "flutter_topvalue" to the native `applib` library,
 * covering key generation, multi-party ECDSA and EdDSA signing rounds, key resharing, child-key
 * derivation and Paillier key handling, plus an RSA-PSS signer built on the JDK.
 * `onAttachedToEngine` registers this object as the handler on a background task queue.
 * `onMethodCall` then picks a branch by method name, unpacks and checks the argument map, calls a
 * freshly created `AppKeyMpc`, `AppSignMpc`, `AppEddsaSignMpc` or `AppResharingMpc`, and wraps the
 * outcome in a map with `code` (0 ok, 1 failure), `data` and `message`. Multi-round protocols are
 * driven entirely from Dart through round start, per-node set and get calls, readiness polling,
 * combining and round done; this class keeps no round state between calls. The private DER helpers
 * at the end exist only to turn PKCS#1 RSA keys into PKCS#8 for `rsaSignPSS`.
 */
package com.dalsatix.topvalue.flutter_topvalue

import android.content.Context
import android.os.Build
import android.util.Base64
import applib.AppEddsaSignMpc
import applib.AppKeyMpc
import applib.AppResharingMpc
import applib.AppSignMpc
import applib.Bip44Secret
import applib.Point
import applib.ResharingResult
import applib.Rn
import applib.Secret
import applib.SignResult
import applib.Signature
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMethodCodec
import java.math.BigInteger
import java.security.KeyFactory
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.PSSParameterSpec

/**
 * The plugin object and the channel's call handler in one. One instance holds the channel and
 * application context for as long as it stays attached to an engine.
 */
class FlutterTopvaluePlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Assigned in `onAttachedToEngine`. Reading it before attachment throws
     * `UninitializedPropertyAccessException`, so `onDetachedFromEngine` relies on attach having
     * run first.
     */
    private lateinit var channel: MethodChannel
    /**
     * Holds the application context from the binding rather than an activity context, so it stays
     * valid after activities are destroyed.
     */
    private lateinit var context: Context
    /**
     * Written only by the "debugMode" call and starts as false until Dart sends that call.
     */
    private var debugMode: Boolean = false

    /** The unique identifier of the keystore. */
    private val provider = "AndroidKeyStore"

    /**
     * Builds the failure map used by the key generation, CMP signing and cmpResharing branches.
     * Unlike the other catch blocks, it adds an `error` sub-map with the exception class name and
     * cause text, alongside the usual code 1 and null data.
     */
    private fun nativeErrorResponse(error: Throwable): Map<String, Any?> {
        // Falls back from the localized message to the plain message, then to a fixed text.
        // Example: `IllegalStateException(null)` has both messages null, so `message` becomes "MPC
        // native error", while `description` in the sub-map becomes an empty string.
        val message = error.localizedMessage ?: error.message ?: "MPC native error"
        // `type` is the fully qualified class name, such as "java.lang.NullPointerException".
        // `cause` is empty when the exception carries no cause, so Dart never receives null for
        // these two fields.
        return mapOf(
            "code" to 1,
            "data" to null,
            "message" to message,
            "error" to mapOf(
                "type" to error::class.java.name,
                "description" to (error.localizedMessage ?: error.message ?: ""),
                "cause" to (error.cause?.localizedMessage ?: "")
            )
        )
    }

    /**
     * Wires the channel when the engine attaches. The handler only starts receiving calls after
     * the final `setMethodCallHandler` line, so the context is already set by the first call.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // A background task queue makes incoming calls run off the platform main thread. Slow
        // native cryptography then does not block the Android UI, but it also means `onMethodCall`
        // must not touch UI objects.
        val taskQueue =
            flutterPluginBinding.flutterEngine.dartExecutor.binaryMessenger.makeBackgroundTaskQueue()
        // The channel name must match the one used on the Dart side. `StandardMethodCodec` is what
        // turns Dart maps, strings, ints and bools into the Java `Map`, `String`, `Integer`/`Long`
        // and `Boolean` values cast below.
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "flutter_topvalue",
            StandardMethodCodec.INSTANCE,
            taskQueue
        )
        // Taken from the binding rather than from an activity, because a plugin attached to an
        // engine may outlive any single activity.
        context = flutterPluginBinding.applicationContext
        // Registering last ensures `channel` and `context` are both assigned before any call can
        // arrive.
        channel.setMethodCallHandler(this)
    }

    /**
     * Each branch unpacks `call.arguments`, validates it and replies through `result`. The native
     * objects are created per call and dropped afterwards, so any progress between calls, such as
     * collected node shares, is held inside the library and not in this plugin. Most failures
     * reply with `result.success` and code 1. A `RuntimeException` that escapes a branch without
     * try, such as a failed cast of a missing argument, is caught by the Flutter channel and
     * reaches Dart as a platform error instead.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Matching is by exact method name, and the first matching branch wins. Names with no
        // branch reach `notImplemented` at the end.
        when (call.method) {
            "getPlatformVersion" -> {
                // Answers with a map holding the platform label and the Android release string,
                // not a bare version string, and without the code/data/message envelope the other
                // branches use.
                result.success(
                    mapOf(
                        "platform" to "Android",
                        "version" to Build.VERSION.RELEASE
                    )
                )
            }

            //1. 生成助记词，seed, 密钥及公钥
            "cmpKeygen" -> {
                // The whole branch, including argument casting, sits inside the try, so a
                // malformed argument map comes back as a code 1 reply rather than a channel error.
                try {
                    // The generic cast is unchecked. Only the `Map` type itself is verified here,
                    // and a value of the wrong type is caught later by the individual `as String?`
                    // casts. Null arguments make this cast throw, which the surrounding catch
                    // reports.
                    val arguments = call.arguments as Map<String, Any>
                    // The nullable cast lets a missing "info" key through as null, which is passed
                    // unchanged to `cmpKeygen`.
                    val info = arguments["info"] as String?
                    val key: Secret = AppKeyMpc().cmpKeygen(info)
                    // Copies the fields of the returned `Secret` into the data map. Dart reads the
                    // public key under "public", not "publicKey".
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "mnemonic" to key.mnemonic,
                                "seed" to key.seed,
                                "key" to key.key,
                                "public" to key.publicKey,
                                "" to key.cmp
                            ),
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    // Failures are still delivered through `success`, so Dart must inspect `code`
                    // rather than expect a `PlatformException`.
                    result.success(nativeErrorResponse(e))
                }
            }

            //2. cmp签名
            "" -> {
                // Signing with the CMP scheme. As with key generation, casting and the native call
                // share one try, so any `Exception` becomes a `nativeErrorResponse`.
                try {
                    val arguments = call.arguments as Map<String, Any>
                    // Both inputs are nullable and forwarded as they are. No emptiness check is
                    // done here, unlike most later branches.
                    val signInfo = arguments["signInfo"] as String?
                    val keyInfo = arguments["keyInfo"] as String?
                    val signResult: SignResult = AppKeyMpc().cmpSign(signInfo, keyInfo)
                    // Passes through every field of `SignResult`, including the request id and
                    // time-out, so Dart can correlate and expire the signing request.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "sign" to signResult.sign,
                                "txid" to signResult.txid,
                                "" to signResult.cmp,
                                "requestId" to signResult.requestId,
                                "timeOut" to signResult.timeOut,
                                "hexRawHash" to signResult.hexRawHash
                            ),
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    // Same error shape as key generation, carrying the exception type and cause.
                    result.success(nativeErrorResponse(e))
                }
            }

            //获取当前使用的公钥数据 , 返回公钥对象
            "getPublic" -> {
                // No try here, so an exception from `getPublic` escapes to the channel's own error
                // handling.
                val res: Point = AppKeyMpc().getPublic()
                // Both coordinates must be non-empty to count as success. If either is empty the
                // branch answers code 1 with a fixed message instead of partial data.
                if (res.x.isNotEmpty() && res.y.isNotEmpty()) {
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "" to res.x,
                                "" to res.y
                            ),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "public(x , y) is empty"
                        )
                    )
                }
            }

            //获取当前使用的私钥数据
            "getPrivate" -> {
                // Returns the current private key string to Dart inside the data map. Nothing is
                // cached in this class.
                val res: String = AppKeyMpc().getPrivate()
                // An empty string is treated as "no key available" and reported as code 1.
                if (res.isNotEmpty()) {
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("privateKey" to res),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "error: getPrivate(privateKey) is empty"
                        )
                    )
                }
            }

            "resharingGetCmt" -> {
                // The try covers only the property read. Errors come back as code 1 with just the
                // localized message, without the `error` sub-map that `nativeErrorResponse` adds.
                try {
                    // A getter call on the native object. The returned string is sent as `data`
                    // directly, not wrapped in a map.
                    val res: String = AppResharingMpc().cmt
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to res,
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    // `localizedMessage` can be null for exceptions created without a message, in
                    // which case Dart receives a null message alongside code 1.
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                }
            }

            /// 助记词分盘
            "cmpResharing" -> {
                // Resharing from a mnemonic. The nullable "info" argument is forwarded and the
                // result is unpacked below.
                try {
                    val arguments = call.arguments as Map<String, Any>
                    val info = arguments["info"] as String?
                    val res = AppKeyMpc().cmpResharing(info)
                    // The `!!` inside the map turns a null result into a `NullPointerException`.
                    // The catch below reports it through `nativeErrorResponse`, so Dart sees code
                    // 1 with that exception's class as `type`.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "mnemonic" to res!!.mnemonic,
                                "info" to res.info,
                                "" to res.ecdsaSign
                            ),
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    // Carries type, description and cause like the other `nativeErrorResponse`
                    // users.
                    result.success(nativeErrorResponse(e))
                }
            }


            //待签名hash, 与对应key 进行一次签名操作， 返回签名
            "" -> {
                // Casts run outside any try. A missing key makes the non-null cast throw, and that
                // exception leaves `onMethodCall` without a code 1 reply.
                val arguments = call.arguments as Map<String, Any>
                val d: String = arguments[""] as String
                val h: String = arguments[""] as String
                // Both inputs must be non-empty before the native signer is called, so an empty
                // string never reaches `ecdsaSign`.
                if (d.length > 0 && h.length > 0) {
                    val res: Signature = AppKeyMpc().ecdsaSign(d, h)
                    // A signature with an empty r or s is reported as a failure rather than
                    // returned.
                    if (res.r.length > 0 && res.s.length > 0) {
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to mapOf("" to res.r, "" to res.s),
                                "message" to "success"
                            )
                        )
                    } else {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "error: ecdsaSign is fail"
                            )
                        )
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: h or d is empty"
                        )
                    )
                }
            }

            //使用 ed25519 签名
            "eddsaSign" -> {
                // Presence of both keys is checked before casting, so a missing argument gives a
                // code 1 reply instead of a thrown cast. A value that is present but not a String
                // still throws.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("") && arguments.containsKey("")) {
                    val h: String = arguments[""] as String
                    val d: String = arguments[""] as String
                    // Either value being empty is enough to reject the call, and the same message
                    // is used for a missing key below.
                    if (h.length == 0 || d.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: d or h is empty"
                            )
                        )
                    } else {
                        // `eddsaSign` receives `d` first and `h` second, the reverse of the order
                        // they were read in above. There is no try, so a native exception escapes
                        // to the channel.
                        val res: Signature = AppKeyMpc().eddsaSign(d, h)
                        // Unlike the ECDSA branch, r and s are not checked for emptiness before
                        // success is reported.
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to mapOf("" to res.r, "" to res.s),
                                "message" to "success"
                            )
                        )
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: d or h is empty"
                        )
                    )
                }
            }

            //使用 ed25519 签名 根据拆分后的私钥算出公钥
            "eddsaPublic" -> {
                // Computes a public key from a split private key. A missing key and an empty value
                // both produce the same code 1 message.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("")) {
                    val d: String = arguments[""] as String
                    if (d.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: d is empty"
                            )
                        )
                    } else {
                        // The returned string is placed directly in `data`, not wrapped in a map.
                        // Native exceptions are not caught here.
                        val res: String = AppKeyMpc().eddsaPublic(d)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to res,
                                "message" to "success"
                            )
                        )
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: d is empty"
                        )
                    )
                }
            }

            //设置每个节点返回的公钥
            "setPublickKey" -> {
                // All three keys must be present before any cast, so a missing one is answered
                // with code 1 rather than an exception.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("node") && arguments.containsKey("") && arguments.containsKey(
                        ""
                    )
                ) {
                    val node: String = arguments["node"] as String
                    val x: String = arguments[""] as String
                    val y: String = arguments[""] as String
                    // Every one of node, x and y must be non-empty. Example: node "n1" with an
                    // empty y is rejected before the native setter runs.
                    if (node.length > 0 && x.length > 0 && y.length > 0) {
                        // Records this node's point in the library. The branch replies with status
                        // true without reading anything back, and it does not track which nodes
                        // have reported so far.
                        AppKeyMpc().setPublicKey(node, x, y)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to mapOf("status" to true),
                                "message" to "success"
                            )
                        )
                    } else {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: node or x or y is empty"
                            )
                        )
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: node or x or y is empty"
                        )
                    )
                }

            }

            //获取所有publick的组合值
            "combinePublic" -> {
                // No validation here, so an empty combined key would still be returned with code
                // 0.
                val res: String = AppKeyMpc().combinePublic()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("publicKey" to res),
                        "message" to "success"
                    )
                )
            }

            //获取本节点的公钥
            "partyPublic" -> {
                // Succeeds with a null message rather than "success", so Dart should branch on
                // `code` and not on `message`.
                val res = AppKeyMpc().partyPublic()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("publicHex" to res),
                        "message" to null
                    )
                )
            }

            //3.在已获得签名种子的情况下， 推算派生公钥， 派生私钥， 用于签名
            "randomChildKey" -> {
                // Seed and version are cast to non-null `String` before the emptiness check. A
                // missing or null version therefore throws out of the handler even when the seed
                // is valid.
                val arguments = call.arguments as Map<String, Any>
                val seed: String = arguments["seed"] as String
                val version: String = arguments["version"] as String
                // Only the seed is checked for emptiness. The numeric arguments are parsed just
                // below and are not validated beyond parsing.
                if (seed.length > 0) {
                    // Interpolating the argument into a string lets both `Integer` and `Long`
                    // values from the codec, as well as numeric strings, parse the same way.
                    // Example: Dart int 3 arrives as `Integer` 3, becomes "3" and then 3L. A
                    // missing key becomes "null", and `BigInteger` throws `NumberFormatException`.
                    // `toLong()` keeps only the low 64 bits, so 2^64+1 would become 1.
                    val partyLen: Long = BigInteger("${arguments["partyLen"]}").toLong()
                    val accountIdx: Long = BigInteger("${arguments["accountIdx"]}").toLong()
                    val coin: Long = BigInteger("${arguments["coin"]}").toLong()      //币种值
                    val res: Bip44Secret =
                        AppKeyMpc().randomChildKey(seed, partyLen, accountIdx, coin, version)
                    // Returns the derived key material together with the indices and coin that the
                    // library reports back, so Dart can check which path was used.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "key" to res.key,
                                "seed" to res.seed,
                                "public" to res.publicKey,
                                "accountIndex" to res.accountIndex,
                                "addressIndex" to res.addressIndex,
                                "coin" to res.coin
                            ),
                            "message" to "success"
                        )
                    )
                } else {
                    // Reached only when the seed is empty. The numeric arguments are not parsed on
                    // this path.
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: mnemonic or partyLen is empty"
                        )
                    )
                }
            }
            //4.在已获得签名种子的情况下， 推算派生公钥， 派生私钥， 用于签名
            "randomChildKeyByAddrIdx" -> {
                // Same as "randomChildKey" but with an explicit address index instead of one
                // chosen by the library.
                val arguments = call.arguments as Map<String, Any>
                val seed: String = arguments["seed"] as String
                val version: String = arguments["version"] as String
                if (seed.length > 0) {
                    val partyLen: Long = BigInteger("${arguments["partyLen"]}").toLong()
                    val accountIdx: Long = BigInteger("${arguments["accountIdx"]}").toLong()
                    val coin: Long = BigInteger("${arguments["coin"]}").toLong()      //币种值
                    // Parsed the same way as the other indices, so a missing "addrIdx" throws
                    // `NumberFormatException` out of the handler.
                    val addrIdx: Long = BigInteger("${arguments["addrIdx"]}").toLong()
                    // The address index is passed before the coin here, while `recoverChildKey`
                    // below takes the coin before its address index. Positional order has to
                    // follow each native signature.
                    val res: Bip44Secret = AppKeyMpc().randomChildKeyByAddrIdx(
                        seed,
                        partyLen,
                        accountIdx,
                        addrIdx,
                        coin,
                        version
                    )
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "key" to res.key,
                                "seed" to res.seed,
                                "public" to res.publicKey,
                                "accountIndex" to res.accountIndex,
                                "addressIndex" to res.addressIndex,
                                "coin" to res.coin
                            ),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: mnemonic or partyLen is empty"
                        )
                    )
                }
            }

            //5. 根据 seed 获取主密钥
            "getMasterKey" -> {
                // Derives the master key from a seed. Seed and version must both be present
                // strings, and only the seed is checked for emptiness.
                val arguments = call.arguments as Map<String, Any>
                val seed: String = arguments["seed"] as String
                val version: String = arguments["version"] as String
                if (seed.length > 0) {
                    val partyLen: Long = BigInteger("${arguments["partyLen"]}").toLong()
                    // Only the party count is parsed; account, address and coin values are not
                    // sent for the master key.
                    val res: Bip44Secret = AppKeyMpc().getMasterKey(seed, partyLen, version)
                    // Unlike the child-key branches, the public key is returned under "publicKey"
                    // and no seed is echoed back, so Dart readers must use these key names for
                    // this call.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "key" to res.key,
                                "publicKey" to res.publicKey,
                                "accountIndex" to res.accountIndex,
                                "addressIndex" to res.addressIndex,
                                "coin" to res.coin
                            ),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: seed or partyLen is empty"
                        )
                    )
                }
            }

            //6.在已获得签名种子的情况下， 推算派生公钥， 派生私钥， 用于签名
            "recoverChildKey" -> {
                // Recovers a child key with extra parameters. Four values are cast as strings
                // before any check, and each one throws out of the handler if it is missing.
                val arguments = call.arguments as Map<String, Any>
                val seed: String = arguments["seed"] as String
                val version: String = arguments["version"] as String
                // This value must arrive as a String. It is parsed directly with
                // `BigInteger(extraValue)` rather than through string interpolation, so a Dart int
                // here fails the cast while the text "5" parses to 5.
                val extraValue: String = arguments[""] as String
                // Passed to the library as text, not as a Boolean.
                val isEddsa: String = arguments["isEddsa"] as String
                if (seed.length > 0) {
                    // Parsed the same way as in the other derivation branches, so any missing
                    // numeric key throws `NumberFormatException` out of the handler.
                    val partyLen: Long = BigInteger("${arguments["partyLen"]}").toLong()
                    val accountIdx: Long = BigInteger("${arguments["accountIdx"]}").toLong()
                    val addressIdx: Long = BigInteger("${arguments["addressIdx"]}").toLong()
                    val coin: Long = BigInteger("${arguments["coin"]}").toLong() //币种值
                    val extraLong: Long = BigInteger(extraValue).toLong()
                    val keyType: Long = BigInteger("${arguments["keyType"]}").toLong()
                    // The native order is seed, partyLen, accountIdx, coin, addressIdx, version,
                    // extra, isEddsa, keyType. Coin comes before the address index here, unlike
                    // `randomChildKeyByAddrIdx`.
                    val res: Bip44Secret = AppKeyMpc().recoverChildKey(
                        seed,
                        partyLen,
                        accountIdx,
                        coin,
                        addressIdx,
                        version,
                        extraLong,
                        isEddsa,
                        keyType
                    )
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "seed" to res.seed,
                                "key" to res.key,
                                "public" to res.publicKey,
                                "accountIndex" to res.accountIndex,
                                "addressIndex" to res.addressIndex,
                                "coin" to res.coin
                            ),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: seed or partyLen or accountIdx or addressIdx or coin is empty"
                        )
                    )
                }
            }

            //根据助记词恢复 seed
            "recoverSeed" -> {
                // Rebuilds a seed from a mnemonic. Mnemonic and version must be present strings,
                // and only the mnemonic is checked for emptiness.
                val arguments = call.arguments as Map<String, Any>
                val mnemonic: String = arguments["mnemonic"] as String
                val version: String = arguments["version"] as String
                if (mnemonic.length > 0) {
                    val partyLen: Long = BigInteger("${arguments["partyLen"]}").toLong()
                    // Passes the party count and version through so the recovered seed and key
                    // match the scheme the mnemonic was created for.
                    val res: Secret = AppKeyMpc().recoverSeed(mnemonic, partyLen, version)
                    // Returns the same field set as key generation, including the cmp field, so
                    // Dart can treat both results alike.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "mnemonic" to res.mnemonic,
                                "public" to res.publicKey,
                                "seed" to res.seed,
                                "key" to res.key,
                                "" to res.cmp
                            ),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: mnemonic or partyLen is empty"
                        )
                    )
                }
            }

            //7. 获取助记词
            "resharingGetMnemonic" -> {
                // Everything, including the argument cast, is inside the try. A missing argument
                // therefore becomes a code 1 reply with the exception's localized message.
                try {
                    val arguments = call.arguments as Map<String, Any>
                    // A single string is handed to the library, and the mnemonic and info are
                    // taken from the returned `ResharingResult`.
                    val value: String = arguments[""] as String
                    val res: ResharingResult =
                        AppResharingMpc().getMnemonic(value)
                    // Same three data fields as "cmpResharing", so both resharing paths can be
                    // handled by the same Dart code.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "mnemonic" to res.mnemonic,
                                "info" to res.info,
                                "" to res.ecdsaSign
                            ),
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                }
            }

            //8. RSA签名
            "rsaSignPSS" -> {
                // Signs a message with RSA-PSS using the JDK, without the native library. Unlike
                // the other branches, success returns the bare Base64 string and failure uses
                // `result.error`, not the code/data/message map.
                try {
                    val arguments = call.arguments as Map<String, Any>
                    // Both values must be strings. A missing key throws inside the try and is
                    // reported as RSA_SIGN_ERROR.
                    val message = arguments["message"] as String
                    val privateKeyPem = arguments["privateKey"] as String

                    // 解析私钥（Base64 编码）
                    val privateKeyContent = privateKeyPem
                        .replace("", "")
                        .replace("-----END RSA PRIVATE KEY-----", "")
                        .replace("", "")
                        .replace("-----END PRIVATE KEY-----", "")
                        .replace(Regex(""), "")
                        .trim()

                    // By this point the PEM markers have been stripped and the text trimmed,
                    // leaving only the Base64 body. Invalid Base64 throws
                    // `IllegalArgumentException`, which the catch reports.
                    val keyBytes = Base64.decode(privateKeyContent, Base64.DEFAULT)
                    // Only a PEM carrying the PKCS#8 footer is used as is. A PKCS#1 PEM ends with
                    // "-----END RSA PRIVATE KEY-----", which does not contain the PKCS#8 footer as
                    // a substring because "RSA " sits in between, so it goes through
                    // `wrapPkcs1InPkcs8`.
                    val pkcs8Bytes = if (privateKeyPem.contains("-----END PRIVATE KEY-----")) keyBytes else wrapPkcs1InPkcs8(keyBytes)
                    // `PKCS8EncodedKeySpec` is needed because the JDK RSA `KeyFactory` reads
                    // private keys in PKCS#8 form, not raw PKCS#1.
                    val keySpec = PKCS8EncodedKeySpec(pkcs8Bytes)
                    // A malformed key makes `generatePrivate` throw `InvalidKeySpecException`,
                    // which surfaces to Dart as RSA_SIGN_ERROR with its message.
                    val keyFactory = KeyFactory.getInstance("RSA")
                    val privateKey = keyFactory.generatePrivate(keySpec)

                    // 使用 PSS 参数签名
                    val signature = java.security.Signature.getInstance("")
                    // SHA-256 is used both for the message digest and inside MGF1. The 32-byte
                    // salt equals the SHA-256 output length. A verifier must use exactly these PSS
                    // parameters or the signature will not check.
                    val spec = PSSParameterSpec(
                        "SHA-256",         // message digest algorithm
                        "",
                        MGF1ParameterSpec.SHA256, // mgf1 parameters
                        32,                // salt length in bytes
                        1                  // trailer field (always 1)
                    )
                    // Parameters have to be set on the `Signature` object before `initSign` and
                    // `update`, so the provider signs with the PSS settings above rather than its
                    // defaults.
                    signature.setParameter(spec)
                    signature.initSign(privateKey)
                    // Kotlin's `toByteArray()` encodes in UTF-8, so the verifier must hash the
                    // same UTF-8 bytes of the message.
                    signature.update(message.toByteArray())
                    // For PSS the signature length equals the RSA modulus length in bytes, for
                    // example 256 bytes for a 2048-bit key.
                    val signedBytes = signature.sign()

                    // 返回 base64 编码的签名结果
                    val signedResult = Base64.encodeToString(signedBytes, Base64.NO_WRAP)
                    // `NO_WRAP` keeps the Base64 output on one line with no newline characters, so
                    // Dart receives a single plain string.
                    result.success(signedResult)

                } catch (e: Exception) {
                    // Any failure, from a cast to key parsing to signing, becomes a
                    // `PlatformException` on the Dart side with code RSA_SIGN_ERROR and the
                    // exception message.
                    result.error("RSA_SIGN_ERROR", e.message, null)
                }
            }



            "setGkHash" -> {
                // Key presence is checked before casting, so missing keys yield a code 1 reply
                // rather than an exception.
                val arguments = call.arguments as Map<String, Any>
                // Both keys are required. Their values are checked for emptiness next, and both
                // paths use the same message.
                if (arguments.containsKey("info") && arguments.containsKey("from")) {
                    val info: String = arguments["info"] as String
                    val from: String = arguments["from"] as String
                    // Either value being empty rejects the call before the library sees it.
                    if (info.length == 0 || from.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: info is empty"
                            )
                        )
                    } else {
                        try {
                            // Stores the given value for the sending node in the EdDSA signing
                            // state. Progress can later be polled through the gk-hash readiness
                            // call.
                            AppEddsaSignMpc().setGkHash(info,from)
                            result.success(
                                mapOf(
                                    "code" to 0,
                                    "data" to mapOf("status" to true),
                                    "message" to "success"
                                )
                            )
                        } catch (e: Exception) {
                            // Ordinary exceptions are reported as code 1 with the localized
                            // message and are not rethrown.
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                        } catch (e: Throwable) {
                            // Catches what the first handler does not, such as `Error` subclasses,
                            // and still sends a code 1 reply so Dart is not left waiting.
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                            // Rethrown after replying, so the error still propagates out of
                            // `onMethodCall` even though Dart already has its answer.
                            throw e
                        }
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: info is empty"
                        )
                    )
                }
            }
            "setGk" -> {
                // Same structure as "setGkHash": both keys must be present before anything is
                // cast.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("info") && arguments.containsKey("from")) {
                    val info: String = arguments["info"] as String
                    val from: String = arguments["from"] as String
                    // Only "info" is checked for emptiness here, so an empty "from" is still
                    // passed to the library, unlike "setGkHash".
                    if (info.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: info is empty"
                            )
                        )
                    } else {
                        try {
                            // Reported failures follow the same pattern as above: `Exception`
                            // becomes code 1, and other `Throwable`s are reported and then
                            // rethrown.
                            AppEddsaSignMpc().setGk(info,from)
                            result.success(
                                mapOf(
                                    "code" to 0,
                                    "data" to mapOf("status" to true),
                                    "message" to "success"
                                )
                            )
                        } catch (e: Exception) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                        } catch (e: Throwable) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                            throw e
                        }
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: info is empty"
                        )
                    )
                }
            }
            "setCombinePublics" -> {
                // Accepts the combined public key for EdDSA signing. A missing key and an empty
                // value both give the same code 1 message.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("publicKey")) {
                    val publicKey: String = arguments["publicKey"] as String
                    if (publicKey.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: publicKey is empty"
                            )
                        )
                    } else {
                        try {
                            // Wrapped in the same two-level catch as the other EdDSA setters, so
                            // native errors reach Dart as code 1.
                            AppEddsaSignMpc().setCombinePublics(publicKey)
                            result.success(
                                mapOf(
                                    "code" to 0,
                                    "data" to mapOf("status" to true),
                                    "message" to "success"
                                )
                            )
                        } catch (e: Exception) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                        } catch (e: Throwable) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                            throw e
                        }
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: publicKey is empty"
                        )
                    )
                }
            }

            "getGkHash" -> {
                // A getter call with no try and no emptiness check. The string is returned
                // directly as `data`.
                val res: String = AppEddsaSignMpc().gkHash
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to res,
                        "message" to "success"
                    )
                )
            }

            "getGk" -> {
                // Same shape as "getGkHash": a bare string in `data`, and native exceptions escape
                // to the channel.
                val res: String = AppEddsaSignMpc().gk
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to res,
                        "message" to "success"
                    )
                )
            }

            "getSignAndR" -> {
                // Key presence is checked first, so a missing argument is answered with code 1
                // instead of a cast exception.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("")) {
                    val d: String = arguments[""] as String
                    if (d.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: d is empty"
                            )
                        )
                    } else {
                        // The library's return value goes straight into `data` with no conversion.
                        // There is no try, so a native exception escapes to the channel.
                        val res = AppEddsaSignMpc().getSignAndR(d)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to res,
                                "message" to "success"
                            )
                        )
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: d is empty"
                        )
                    )
                }
            }

            "setPaillierSk" -> {
                // The Paillier setter validates presence and emptiness before calling the library,
                // in the same way as the EdDSA setters.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("paillierSk")) {
                    val paillierSk: String = arguments["paillierSk"] as String
                    if (paillierSk.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: paillierSk is empty"
                            )
                        )
                    } else {
                        try {
                            // On success Dart gets status true. Failures follow the
                            // Exception/Throwable pattern used above.
                            AppSignMpc().setPaillierSk(paillierSk)
                            result.success(
                                mapOf(
                                    "code" to 0,
                                    "data" to mapOf("status" to true),
                                    "message" to "success"
                                )
                            )
                        } catch (e: Exception) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                        } catch (e: Throwable) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                            throw e
                        }
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: requestId or proxyNode or nodes is empty"
                        )
                    )
                }
            }

            "getPaillierN" -> {
                // Returned as a bare string in `data`, with no emptiness check and no try.
                val res: String = AppSignMpc().getPaillierN()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to res,
                        "message" to "success"
                    )
                )
            }

            "generatePaillierSk" -> {
                // Generates a new value on each call and returns it as a bare string. Nothing here
                // stores it, so Dart must keep the result itself if it needs it later.
                val res: String = AppSignMpc().generatePaillierSk()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to res,
                        "message" to "success"
                    )
                )
            }

            "resharingRoundStart" -> {
                // All four values are cast before the try, so a missing one throws out of the
                // handler. Only calls whose values are all present reach the validation below.
                val arguments = call.arguments as Map<String, Any>
                val requestId: String = arguments["requestId"] as String
                val info: String = arguments["info"] as String
                val mnemonic: String = arguments["mnemonic"] as String
                val version: String = arguments["version"] as String
                // The request id, info and mnemonic must be non-empty, while the version is
                // forwarded even if empty.
                if (requestId.length > 0 && info.length > 0 && mnemonic.length > 0) {
                    try {
                        // Starts a resharing round in the library. Later share and cmt calls are
                        // expected to belong to this round, but the plugin itself does not check
                        // that.
                        AppResharingMpc().roundStart(requestId, info, mnemonic, version)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to mapOf("status" to true),
                                "message" to "success"
                            )
                        )
                    } catch (e: Exception) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to e.localizedMessage
                            )
                        )
                    } catch (e: Throwable) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to e.localizedMessage
                            )
                        )
                        // Rethrown after the code 1 reply, so non-Exception errors still
                        // propagate.
                        throw e
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "resharingRoundStart parameter error"
                        )
                    )
                }
            }

            //分盘轮次结束
            "resharingRoundDone" -> {
                // Ends the resharing round without arguments or error handling. It replies status
                // true unconditionally once the call returns.
                AppResharingMpc().roundDone()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to true),
                        "message" to "success"
                    )
                )
            }

            //设置 resharing 分片数据
            "resharingSetShare" -> {
                // Node and info are cast outside the try, so a missing key throws before
                // validation.
                val arguments = call.arguments as Map<String, Any>
                val node: String = arguments["node"] as String
                val info: String = arguments["info"] as String
                // Both values must be non-empty before the share is stored.
                if (node.length > 0 && info.length > 0) {
                    try {
                        // Records one node's share in the library's round state. Readiness is not
                        // checked here.
                        AppResharingMpc().setShare(node, info)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to mapOf("status" to true),
                                "message" to "success"
                            )
                        )
                    } catch (e: Exception) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to e.localizedMessage
                            )
                        )
                    } catch (e: Throwable) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to e.localizedMessage
                            )
                        )
                        throw e
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: h or d is empty"
                        )
                    )
                }
            }

            //获取 resharing 分片数据
            "resharingGetShare" -> {
                try {
                    // Reads this party's share as a string. Errors are reported as code 1 with the
                    // localized message.
                    val res: String = AppResharingMpc().share
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to res,
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                }
            }
            //设置 resharing cmt数据
            "resharingSetCmt" -> {
                // Same structure as "resharingSetShare", but for cmt data: node and info are cast
                // first and then both are checked for emptiness.
                val arguments = call.arguments as Map<String, Any>
                val node: String = arguments["node"] as String
                val info: String = arguments["info"] as String
                if (node.length > 0 && info.length > 0) {
                    try {
                        // Stores one node's cmt value in the library. A native `Exception` is
                        // answered with code 1, and other throwables are also rethrown.
                        AppResharingMpc().setCmt(node, info)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to mapOf("status" to true),
                                "message" to "success"
                            )
                        )
                    } catch (e: Exception) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to e.localizedMessage
                            )
                        )
                    } catch (e: Throwable) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to e.localizedMessage
                            )
                        )
                        throw e
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: h or d is empty"
                        )
                    )
                }
            }

            //判断是否所有资源都已经获取
            "isGkHashDone" -> {
                // Returns a bare Boolean in `data`, unlike the "isAll…" branches further down,
                // which wrap it as `{"status": …}`.
                val status: Boolean = AppEddsaSignMpc().isGkHashDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to status,
                        "message" to "success"
                    )
                )
            }
            //判断是否所有资源都已经获取
            "" -> {
                // Reads the gk readiness flag and returns it as a bare Boolean, the same shape as
                // "isGkHashDone".
                val status: Boolean = AppEddsaSignMpc().isGkDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to status,
                        "message" to "success"
                    )
                )
            }

            //判断是否所有资源都已经获取
            "" -> {
                // Reads the resharing cmt readiness flag and returns it as a bare Boolean.
                val status: Boolean = AppResharingMpc().isCmtDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to status,
                        "message" to "success"
                    )
                )
            }

            //判断是否所有资源都已经获取
            "" -> {
                // Reads a second resharing readiness flag, again returned as a bare Boolean.
                val status: Boolean = AppResharingMpc().isDmtDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to status,
                        "message" to "success"
                    )
                )
            }

            //当开始发送数据时候， 调用这个方法， 主要用户控制签名逻辑触发
            "eddsaSignRoundStart" -> {
                // The four strings are cast before the try, so missing ones escape as exceptions,
                // while "verify" is parsed inside it.
                val arguments = call.arguments as Map<String, Any>
                val requestId: String = arguments["requestId"] as String
                val proxyNode: String = arguments["proxyNode"] as String
                val nodes: String = arguments["nodes"] as String
                val toBeSigned: String = arguments["toBeSigned"] as String
                // Putting the parse inside the try means a missing or non-numeric "verify" becomes
                // a code 1 reply rather than a channel error.
                try {
                    // Interpolation accepts Integer, Long or numeric text. Example: Dart 1 becomes
                    // "1" and then 1L, while a missing key becomes "null" and throws
                    // `NumberFormatException`.
                    val verify: Long = BigInteger("${arguments["verify"]}").toLong()
                    // Starts an EdDSA signing round with the request id, proxy node, node list and
                    // payload. The string arguments are not checked for emptiness before this
                    // call.
                    AppEddsaSignMpc().roundStart(requestId, proxyNode, nodes, toBeSigned, verify)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "status" to true
                            ),
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                } catch (e: Throwable) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                    // Non-Exception throwables are still rethrown after the code 1 reply.
                    throw e
                }
            }
            //签名轮次结束
            "eddsaSignRoundDone" -> {
                // Ends the EdDSA signing round and replies status true. There is no try, so a
                // native exception escapes to the channel.
                AppEddsaSignMpc().roundDone()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to true),
                        "message" to "success"
                    )
                )
            }
            //开始签名轮次
            "signRoundStart" -> {
                // Same argument handling as "eddsaSignRoundStart", but for the ECDSA signer in
                // `AppSignMpc`.
                val arguments = call.arguments as Map<String, Any>
                val requestId: String = arguments["requestId"] as String
                val proxyNode: String = arguments["proxyNode"] as String
                val nodes: String = arguments["nodes"] as String
                val toBeSigned: String = arguments["toBeSigned"] as String
                try {
                    // Parsed inside the try, so a bad "verify" value yields code 1 with
                    // `NumberFormatException`'s message.
                    val verify: Long = BigInteger("${arguments["verify"]}").toLong()
                    // Starts the signing round whose per-node values are exchanged by the set and
                    // get calls below and checked with the "isAll…" flags.
                    AppSignMpc().roundStart(requestId, proxyNode, nodes, toBeSigned, verify)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf(
                                "status" to true
                            ),
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                } catch (e: Throwable) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                    throw e
                }
            }

            "getDKAndYK" -> {
                // All three values are cast outside any try. A missing one throws before the
                // emptiness check.
                val arguments = call.arguments as Map<String, Any>
                val d: String = arguments[""] as String
                val info: String = arguments["info"] as String
                val node: String = arguments["node"] as String
                if (d.length > 0 && info.length > 0 && node.length > 0) {
                    // The library's result is forwarded unconverted as `data`. Native exceptions
                    // are not caught.
                    val res = AppSignMpc().getDKAndYK(d, info, node)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to res,
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "error: parameter error: node or d or y is empty "
                        )
                    )
                }
            }
            "setDkAndYk" -> {
                // Only info and node are taken. Both must be non-empty before they are stored.
                val arguments = call.arguments as Map<String, Any>
                val info: String = arguments["info"] as String
                val node: String = arguments["node"] as String
                if (info.length > 0 && node.length > 0) {
                    // Records one node's values in the signing state and replies status true.
                    // There is no try.
                    AppSignMpc().setDkAndYk(info, node)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("status" to true),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: node or dk or yk is empty "
                        )
                    )
                }
            }
            "setS" -> {
                // The value is cast before validation, so a missing key throws rather than
                // answering code 1.
                val arguments = call.arguments as Map<String, Any>
                val s: String = arguments[""] as String
                val node: String = arguments["node"] as String
                if (s.length > 0 && node.length > 0) {
                    // Stores one node's value for later combining by `combineS`.
                    AppSignMpc().setS(s, node)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("status" to true),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: s or node is empty "
                        )
                    )
                }
            }
            "getK" -> {
                // Key presence is checked before casting, so missing keys get a code 1 reply
                // instead of a cast exception.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("") && arguments.containsKey("node")) {
                    val pn: String = arguments[""] as String
                    val node: String = arguments["node"] as String
                    if (pn.length == 0 || node.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: pn or node is empty"
                            )
                        )
                    } else {
                        // The result is passed through as `data`. There is no try around the
                        // native call.
                        val res = AppSignMpc().getK(pn, node)
                        result.success(
                            mapOf(
                                "code" to 0,
                                "data" to res,
                                "message" to "success"
                            )
                        )
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: pn or node is empty"
                        )
                    )
                }
            }

            "getSign" -> {
                // The value must be a present string. A missing key throws out of the handler
                // before the emptiness check.
                val arguments = call.arguments as Map<String, Any>
                val x: String = arguments[""] as String
                if (x.length > 0) {
                    // The result is wrapped in a one-entry map rather than returned bare.
                    val res = AppSignMpc().getSign(x)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("" to res),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: x is empty "
                        )
                    )
                }
            }


            "getR" -> {
                // Reads a point from the signing state. No try, so native errors escape to the
                // channel.
                val res: Point = AppSignMpc().getR()
                // As in "getPublic", both coordinates must be non-empty for success.
                if (res.x.isNotEmpty() && res.y.isNotEmpty()) {
                    // Success here carries a null message, so Dart should rely on `code`.
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("" to res.x, "" to res.y),
                            "message" to null
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "error: getR(x, y) is empty"
                        )
                    )
                }
            }

            //签名轮次结束
            "signRoundDone" -> {
                // Ends the signing round and replies status true once the library call returns.
                AppSignMpc().roundDone()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to true),
                        "message" to "success"
                    )
                )
            }


            "getRn" -> {
                // All three components are returned without any emptiness check, unlike "getR".
                val res: Rn = AppSignMpc().getRn()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("" to res.z, "" to res.y, "" to res.x),
                        "message" to "success"
                    )
                )
            }

            "setRn" -> {
                // Four strings are cast before validation, so any missing one throws out of the
                // handler.
                val arguments = call.arguments as Map<String, Any>
                val x: String = arguments[""] as String
                val y: String = arguments[""] as String
                val z: String = arguments[""] as String
                val node: String = arguments["node"] as String
                // Every component and the node must be non-empty. Example: x, y and z set but node
                // empty gives code 1 and nothing is stored.
                if (x.length > 0 && y.length > 0 && z.length > 0 && node.length > 0) {
                    // Stores one node's three components in the signing state and replies status
                    // true, with no try.
                    AppSignMpc().setRn(x, y, z, node)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("status" to true),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: node or x or y or z is empty "
                        )
                    )
                }
            }
            "isAllKDone" -> {
                // This and the next three readiness checks wrap the flag as `{"status": …}`,
                // unlike the bare Booleans returned by the gk and resharing checks.
                val status = AppSignMpc().isAllKDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to status),
                        "message" to "success"
                    )
                )
            }
            "isAllKSwap" -> {
                // Same wrapping as "isAllKDone", but for the swap stage flag.
                val status = AppSignMpc().isAllKSwap
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to status),
                        "message" to "success"
                    )
                )
            }

            "isAllSDone" -> {
                // Dart can poll this before calling "combineS". The plugin itself does not enforce
                // that order.
                val status = AppSignMpc().isAllSDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to status),
                        "message" to "success"
                    )
                )
            }

            "isAllRnDone" -> {
                // Same wrapped-Boolean shape as the other "isAll…" checks on `AppSignMpc`.
                val status = AppSignMpc().isAllRnDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to status),
                        "message" to "success"
                    )
                )
            }

            "isAllPublicDone" -> {
                // Read from `AppKeyMpc`, the same class that receives "setPublickKey", rather than
                // from the signing class.
                val status = AppKeyMpc().isAllPublicDone
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to status),
                        "message" to "success"
                    )
                )
            }

            "combineS" -> {
                // Combines the stored per-node values. An empty result is reported as code 1
                // rather than returned as data.
                val combinedS = AppSignMpc().combineS()
                if (combinedS.isNotEmpty()) {
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("" to combinedS),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "error: combineS(s) is empty"
                        )
                    )
                }
            }

            "getSeed" -> {
                // Returns the current mnemonic, seed, key and public key. Unlike key generation,
                // the cmp field is not included, and there is no emptiness check.
                val key: Secret = AppKeyMpc().getSeed()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf(
                            "mnemonic" to key.mnemonic,
                            "seed" to key.seed,
                            "key" to key.key,
                            "public" to key.publicKey
                        ),
                        "message" to "success"
                    )
                )
            }

            "roundStart" -> {
                // All three keys must be present before casting, so a missing one gets code 1
                // instead of an exception.
                val arguments = call.arguments as Map<String, Any>
                if (arguments.containsKey("requestId") && arguments.containsKey("proxyNode") && arguments.containsKey(
                        "nodes"
                    )
                ) {
                    val requestId: String = arguments["requestId"] as String
                    val proxyNode: String = arguments["proxyNode"] as String
                    val nodes: String = arguments["nodes"] as String
                    // Any empty value rejects the call with the same message as a missing key.
                    if (requestId.length == 0 || proxyNode.length == 0 || nodes.length == 0) {
                        result.success(
                            mapOf(
                                "code" to 1,
                                "data" to null,
                                "message" to "parameter error: requestId or proxyNode or nodes is empty"
                            )
                        )
                    } else {
                        try {
                            // Starts a round on `AppKeyMpc`, which is separate from the signing
                            // and resharing round starts above.
                            AppKeyMpc().roundStart(requestId, proxyNode, nodes)
                            result.success(
                                mapOf(
                                    "code" to 0,
                                    "data" to mapOf("status" to true),
                                    "message" to "success"
                                )
                            )
                        } catch (e: Exception) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                        } catch (e: Throwable) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "data" to null,
                                    "message" to e.localizedMessage
                                )
                            )
                            // Rethrown after the code 1 reply so the non-Exception error still
                            // propagates.
                            throw e
                        }
                    }
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: requestId or proxyNode or nodes is empty"
                        )
                    )
                }
            }

            "roundDone" -> {
                // Closes the `AppKeyMpc` round and replies status true. There is no try.
                AppKeyMpc().roundDone()
                result.success(
                    mapOf(
                        "code" to 0,
                        "data" to mapOf("status" to true),
                        "message" to "success"
                    )
                )
            }

            "verifySign" -> {
                // Four strings are cast before validation, so missing keys throw before the
                // emptiness check.
                val arguments = call.arguments as Map<String, Any>
                val public: String = arguments["public"] as String
                val h: String = arguments[""] as String
                val r: String = arguments[""] as String
                val s: String = arguments[""] as String
                // All four inputs must be non-empty before verification is attempted.
                if (public.length > 0 && h.length > 0 && r.length > 0 && s.length > 0) {
                    // A false result is still code 0. Dart must read `status` to learn whether the
                    // signature matched, because code 1 only means bad input here.
                    val status: Boolean = AppSignMpc().verifySign(public, h, r, s)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to mapOf("status" to status),
                            "message" to "success"
                        )
                    )
                } else {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to "parameter error: public or h or r or s is empty"
                        )
                    )
                }
            }

            "verifyResharingKey" -> {
                // The argument cast is inside the try, so missing arguments become code 1 replies.
                try {
                    val arguments = call.arguments as Map<String, Any>
                    val keyInfo: String = arguments["keyInfo"] as String
                    val value: String = arguments[""] as String
                    // The Boolean goes straight into `data`, not into a status map.
                    val status: Boolean =
                        AppResharingMpc().verifyResharingKey(keyInfo, value)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to status,
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                }
            }



            "rsaPrivateDecrypt" -> {
                // Decryption is done by the native library, not by the JDK code used in
                // "rsaSignPSS".
                try {
                    val arguments = call.arguments as Map<String, Any>
                    val data: String = arguments["data"] as String
                    val privateKey : String = arguments["privateKey"] as String
                    // The decrypted text is returned as a bare string. Any `Exception`, including
                    // a failed cast, becomes code 1 with its localized message.
                    val decrypted: String =
                        AppResharingMpc().rsaPrivateDecrypt(data, privateKey)
                    result.success(
                        mapOf(
                            "code" to 0,
                            "data" to decrypted,
                            "message" to "success"
                        )
                    )
                } catch (e: Exception) {
                    result.success(
                        mapOf(
                            "code" to 1,
                            "data" to null,
                            "message" to e.localizedMessage
                        )
                    )
                }
            }

            "debugMode" -> {
                // The argument must be a bare Boolean, not a map. Anything else makes this cast
                // throw out of the handler.
                debugMode = call.arguments as Boolean
                result.success(null)
            }

            "secureGet" -> {
                result.success(null)
            }

            "securePut" -> {
                result.success(null)
            }

            else -> {
                // Flutter surfaces this to Dart as a `MissingPluginException` for any method name
                // not listed above.
                result.notImplemented()
            }
        }
    }

    /**
     * Unregisters the handler so the detached engine's channel no longer calls into this object.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    // 将PKCS#1格式的密钥包装在PKCS#8中
    private fun wrapPkcs1InPkcs8(pkcs1Key: ByteArray): ByteArray {
        // Assembles the pieces in PKCS#8 PrivateKeyInfo order: leading bytes, then an inner
        // sequence, then the PKCS#1 key prefixed with its DER length. The whole is then wrapped in
        // an outer sequence.
        val innerSequence = derSequence(byteArrayOf() + byteArrayOf())

        // 私钥部分
        val privateKeyBytes = byteArrayOf() + derLength(pkcs1Key.size) + pkcs1Key

        // 构建完整的PrivateKeyInfo结构
        val content = byteArrayOf() + innerSequence + privateKeyBytes
        // The outer length is computed from the full assembled content, so it must be taken after
        // every inner piece has been appended.
        return derSequence(content)
    }

    // DER编码辅助方法 - 序列
    private fun derSequence(content: ByteArray): ByteArray {
        // Prefixes the content with its DER-encoded length so that decoders know where the
        // sequence ends.
        return byteArrayOf() + derLength(content.size) + content
    }

    // DER编码辅助方法 - 长度
    private fun derLength(length: Int): ByteArray {
        // DER uses the short form for lengths below 128 and the long form with a count byte above
        // that.
        return when {
            // Short form: one byte holding the length. Example: 100 becomes the single byte 0x64.
            length < 128 -> byteArrayOf(length.toByte())
            // Long form with one length byte: 0x81 says one byte follows. Example: 200 becomes
            // 0x81, 0xC8, since `toByte()` keeps the low 8 bits even though the signed value is
            // -56.
            length < 256 -> byteArrayOf(0x81.toByte(), length.toByte())
            else -> byteArrayOf()
        }
    }


    fun createKeys(context: Context) {


    }


}
