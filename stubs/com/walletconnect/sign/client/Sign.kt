// Stand-in for WalletConnect's SDK (it can't run here: SQLCipher's Android-only native libraries,
// the Android Keystore and an internet relay): the Sign API's models and parameters.
package com.walletconnect.sign.client

import com.walletconnect.android.Core
import com.walletconnect.android.CoreClient

/**
 * Holds the Sign API's models and the Params records handed to the client, all as data classes
 * with no logic or checks. Under Model, sealed parents group the variants: a JsonRpcResponse is
 * either a result or an error, and both carry the request id that answers.
 */
object Sign {
    sealed class Model {
        data class Error(val throwable: Throwable) : Model()

        data class ConnectionState(val isAvailable: Boolean) : Model()

        sealed class Namespace : Model() {
            data class Proposal(val chains: List<String>?, val methods: List<String>, val events: List<String>) : Namespace()

            data class Session(
                val accounts: List<String>,
                val methods: List<String>,
                val events: List<String>,
                val extensions: List<Session>?
            ) : Namespace()
        }

        data class SessionProposal(
            val pairingTopic: String,
            val name: String,
            val description: String,
            val url: String,
            val icons: List<String>,
            val requiredNamespaces: Map<String, Namespace.Proposal>,
            val proposerPublicKey: String,
            val relayProtocol: String
        ) : Model()

        data class Session(
            val pairingTopic: String,
            val topic: String,
            val expiry: Long,
            val namespaces: Map<String, Namespace.Session>,
            val metaData: Core.Model.AppMetaData?
        ) : Model()

        data class SessionRequest(
            val topic: String,
            val chainId: String?,
            val peerMetaData: Core.Model.AppMetaData?,
            val request: JSONRPCRequest
        ) : Model() {
            data class JSONRPCRequest(val id: Long, val method: String, val params: String)
        }

        data class DeletedSession(val topic: String, val reason: String) : Model()

        sealed class SettledSessionResponse : Model() {
            data class Result(val session: Session) : SettledSessionResponse()
        }

        sealed class SessionUpdateResponse : Model() {
            data class Result(val topic: String, val namespaces: Map<String, Namespace.Session>) : SessionUpdateResponse()
        }

        sealed class JsonRpcResponse : Model() {
            abstract val id: Long

            data class JsonRpcResult(override val id: Long, val result: String) : JsonRpcResponse()

            data class JsonRpcError(override val id: Long, val code: Int, val message: String) : JsonRpcResponse()
        }
    }

    object Params {
        data class Init(val core: CoreClient)

        data class Approve(val proposerPublicKey: String, val namespaces: Map<String, Model.Namespace.Session>)

        data class Reject(val proposerPublicKey: String, val reason: String)

        data class Disconnect(val sessionTopic: String)

        data class Response(val sessionTopic: String, val jsonRpcResponse: Model.JsonRpcResponse)

        data class Update(val topic: String, val namespaces: Map<String, Model.Namespace.Session>)

        data class Extend(val topic: String)
    }
}
