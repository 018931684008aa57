/*
 * Bridges a Flutter method channel to the WalletConnect Sign and Core clients so Dart code can act
 * as a wallet. Dart calls arrive in onMethodCall, which picks a branch by method name. Each branch
 * either answers at once or answers later from the SDK's success or error callback. After "init",
 * a wallet delegate sends SDK events back to Dart as Gson JSON strings, posted on the activity's
 * UI thread. The latest session proposal is kept in a field, so "approveSession" and
 * "rejectSession" need a proposal event to have arrived first.
 */
package com.lorsarix.mpc.mpc_app

import android.app.Activity
import com.google.gson.Gson
import com.walletconnect.android.Core
import com.walletconnect.android.CoreClient
import com.walletconnect.sign.client.Sign
import com.walletconnect.sign.client.Sign.Model.Namespace
import com.walletconnect.sign.client.Sign.Model.SessionProposal
import com.walletconnect.sign.client.SignClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The activity is used only to post delegate callbacks onto its UI thread.
 */
class WalletConnect(private val mActivity: Activity) :
    FlutterPlugin,
    MethodChannel.MethodCallHandler {
    /**
     * The Dart side must open its channel with exactly this name.
     */
    private val CHANNEL = "flutter_wallet_connect"
    private lateinit var channel: MethodChannel                     // 渠道
    /**
     * Set in onSessionProposal, and each new proposal replaces the last, so approve and reject
     * answer the most recent one. Reading this lateinit field before any proposal arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var proposal: SessionProposal

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        // Dart calls can only be dispatched once this handler is registered.
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops dispatch, but the channel field stays set.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                // SDK events reach Dart only after "init" has set this delegate. The reply below
                // is sent at once and does not wait for any event.
                SignClient.setWalletDelegate(object : SignClient.WalletDelegate {
                    override fun onConnectionStateChange(state: Sign.Model.ConnectionState) {}

                    override fun onSessionProposal(sessionProposal: Sign.Model.SessionProposal) {
                        proposal = sessionProposal
                        val json = Gson().toJson(sessionProposal)
                        // Flutter platform channels must be called on the main thread, and SDK
                        // callbacks may not run there, so each forward is posted through
                        // runOnUiThread.
                        mActivity.runOnUiThread {
                            channel.invokeMethod("sessionProposal", json)
                        }
                    }

                    override fun onSessionRequest(sessionRequest: Sign.Model.SessionRequest) {
                        mActivity.runOnUiThread {
                            channel.invokeMethod("sessionRequest", Gson().toJson(sessionRequest))
                        }
                    }

                    override fun onSessionDelete(deletedSession: Sign.Model.DeletedSession) {
                        mActivity.runOnUiThread {
                            channel.invokeMethod("sessionDelete", Gson().toJson(deletedSession))
                        }
                    }

                    override fun onSessionSettleResponse(settleSessionResponse: Sign.Model.SettledSessionResponse) {
                        mActivity.runOnUiThread {
                            channel.invokeMethod("sessionSettleResponse", Gson().toJson(settleSessionResponse))
                        }
                    }

                    override fun onSessionUpdateResponse(sessionUpdateResponse: Sign.Model.SessionUpdateResponse) {
                        mActivity.runOnUiThread {
                            channel.invokeMethod("sessionUpdateResponse", Gson().toJson(sessionUpdateResponse))
                        }
                    }

                    override fun onError(error: Sign.Model.Error) {
                        mActivity.runOnUiThread {
                            // Only the throwable's message is sent, not JSON, and it may be null.
                            channel.invokeMethod("onError", error.throwable.message)
                        }
                    }
                })
                result.success(null)
            }
            "pair" -> {
                val uri = call.arguments as String

                val pair = Core.Params.Pair(uri)
                // The pending Result is completed by exactly one of the two callbacks: success
                // with null, or error with code "0" and the error text.
                CoreClient.getPairing().pair(
                    pair, { result.success(null) }
                ) { error -> result.error("0", "pair error", error.toString()) }
            }
            "approveSession" -> {
                // Only the first required namespace key is approved. For example, if the proposal
                // requires "eip155" and then "solana", the session covers "eip155" alone.
                val key = proposal.requiredNamespaces.keys.first()
                // Dart supplies the account list. The methods and events are copied unchanged from
                // the proposal, so none are added or dropped.
                val accounts = call.arguments as MutableList<String>
                val methods = (proposal.requiredNamespaces[key] as Namespace.Proposal).methods
                val events = (proposal.requiredNamespaces[key] as Namespace.Proposal).events
                val sessionNamespaces =
                    mapOf(key to Namespace.Session(
                        accounts = accounts,
                        methods = methods,
                        events = events,
                        extensions = null
                    ))
                // The proposer's public key ties this approval to the stored proposal.
                val approve = Sign.Params.Approve(
                    proposerPublicKey = proposal.proposerPublicKey,
                    namespaces = sessionNamespaces
                )

                SignClient.approveSession(approve, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }
            "rejectSession" -> {
                // The argument is the plain reason text sent to the proposer.
                val rejectionReason = call.arguments as String
                val reject = Sign.Params.Reject(
                    proposerPublicKey = proposal.proposerPublicKey,
                    reason = rejectionReason,
                )
                SignClient.rejectSession(reject, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }
            "disconnect" -> {
                // The argument is the topic of the session to close.
                val disconnect = Sign.Params.Disconnect(sessionTopic = call.arguments as String)
                SignClient.disconnect(disconnect, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }
            "rejectRequest" -> {
                // The arguments map must hold "id", "message" and "topic", otherwise a cast fails.
                val json = call.arguments as Map<String, Any>
                // Every rejection uses JSON-RPC error code 500, whatever the request was.
                val response = Sign.Model.JsonRpcResponse.JsonRpcError(json["id"] as Long, code = 500, message = json["message"] as String)
                val jsonResponse = Sign.Params.Response(sessionTopic = json["topic"] as String, jsonRpcResponse = response)
                SignClient.respond(jsonResponse, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }

            "respondRequest" -> {
                val json = call.arguments as Map<String, Any>
                // The "request" entry is the result string sent back for the request with the
                // matching id.
                val response = Sign.Model.JsonRpcResponse.JsonRpcResult(id = json["id"] as Long, result = json["request"] as String)
                val jsonResponse = Sign.Params.Response(sessionTopic = json["topic"] as String, jsonRpcResponse = response)
                SignClient.respond(jsonResponse, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }
            "sessionUpdate" -> {
                // The arguments map must hold "namespace", "accounts", "methods", "events" and
                // "topic".
                val json = call.arguments as Map<String, Any>
                val key = json["namespace"] as String
                val accounts = json["accounts"] as List<String>
                val methods = json["methods"] as List<String>
                val events = json["events"] as List<String>
                // The update carries a single namespace entry built from the given lists.
                val sessionNamespaces =
                    mapOf(key to Namespace.Session(
                        accounts = accounts,
                        methods = methods,
                        events = events,
                        extensions = null
                    ))

                val update = Sign.Params.Update(
                    topic = json["topic"] as String,
                    namespaces = sessionNamespaces)
                SignClient.update(update, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }
            "getListOfSettledSessions" -> {
                // Answers at once with the settled sessions as a JSON string.
                result.success(Gson().toJson(SignClient.getListOfSettledSessions()))
            }
            "getPairings" -> {
                // Answers at once with the known pairings as a JSON string.
                result.success(Gson().toJson(CoreClient.getPairing().getPairings()))
            }
            "Extend" -> {
                // The argument is a session topic. The method name is capitalized, so Dart must
                // send "Extend" exactly.
                val extend = Sign.Params.Extend(call.arguments as String)
                SignClient.extend(extend, { result.success(null) }) { error ->
                    result.error("500", error.throwable.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
