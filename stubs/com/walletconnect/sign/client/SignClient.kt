// Stand-in for WalletConnect's SDK (it can't run here: SQLCipher's Android-only native libraries,
// the Android Keystore and an internet relay): the wallet's side of the Sign API, in process.
// Proposals, requests and deletes come from the dapp through DappRelay; what the wallet answers
// goes back to DappRelay.dapp.
package com.walletconnect.sign.client

import com.walletconnect.android.CoreClient
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

object SignClient {
    interface WalletDelegate {
        fun onSessionProposal(sessionProposal: Sign.Model.SessionProposal)

        fun onSessionRequest(sessionRequest: Sign.Model.SessionRequest)

        fun onSessionDelete(deletedSession: Sign.Model.DeletedSession)

        fun onSessionSettleResponse(settleSessionResponse: Sign.Model.SettledSessionResponse)

        fun onSessionUpdateResponse(sessionUpdateResponse: Sign.Model.SessionUpdateResponse)

        fun onConnectionStateChange(state: Sign.Model.ConnectionState)

        fun onError(error: Sign.Model.Error)
    }

    private val SESSION_TTL = TimeUnit.DAYS.toSeconds(7)
    private val random = SecureRandom()
    private val proposals = LinkedHashMap<String, Sign.Model.SessionProposal>()
    private val sessions = LinkedHashMap<String, Sign.Model.Session>()
    private val pendingRequests = HashMap<Long, String>()

    internal var delegate: WalletDelegate? = null
        private set

    /**
     * Only checks that CoreClient has metadata; unlike the SDK's initialize, it sets up no storage
     * or relay connection.
     */
    fun initialize(init: Sign.Params.Init, onError: (Sign.Model.Error) -> Unit) {
        if (CoreClient.metaData == null) {
            onError(Sign.Model.Error(IllegalStateException("CoreClient is not initialized")))
        }
    }

    fun setWalletDelegate(delegate: WalletDelegate) {
        this.delegate = delegate
        // Reports the connection as available at once and never reports it again, since nothing
        // here can drop; the SDK reports the relay's state as it changes.
        delegate.onConnectionStateChange(Sign.Model.ConnectionState(true))
    }

    fun approveSession(approve: Sign.Params.Approve, onSuccess: (Sign.Params.Approve) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        val proposal = synchronized(this) { proposals.remove(approve.proposerPublicKey) }
            ?: return onError(unknown("proposal", approve.proposerPublicKey))
        val session = Sign.Model.Session(
            proposal.pairingTopic, randomHex(), now() + SESSION_TTL, approve.namespaces,
            CoreClient.metaData
        )
        synchronized(this) { sessions[session.topic] = session }
        // The dapp and the wallet's delegate hear of the settled session at once, within this
        // call; in the SDK the settlement goes through the relay first.
        DappRelay.dapp?.onApproved(session)
        delegate?.onSessionSettleResponse(Sign.Model.SettledSessionResponse.Result(session))
        onSuccess(approve)
    }

    fun rejectSession(reject: Sign.Params.Reject, onSuccess: (Sign.Params.Reject) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        val proposal = synchronized(this) { proposals.remove(reject.proposerPublicKey) }
            ?: return onError(unknown("proposal", reject.proposerPublicKey))
        DappRelay.dapp?.onRejected(proposal, reject.reason)
        onSuccess(reject)
    }

    fun disconnect(disconnect: Sign.Params.Disconnect, onSuccess: (Sign.Params.Disconnect) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        synchronized(this) { sessions.remove(disconnect.sessionTopic) }
            ?: return onError(unknown("session", disconnect.sessionTopic))
        DappRelay.dapp?.onDeleted(disconnect.sessionTopic)
        onSuccess(disconnect)
    }

    /** Answers a pending request of the session; an unknown session or request id is an error. */
    fun respond(response: Sign.Params.Response, onSuccess: (Sign.Params.Response) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        val id = response.jsonRpcResponse.id
        val known = synchronized(this) {
            pendingRequests[id] == response.sessionTopic && pendingRequests.remove(id) != null
        }
        if (!known) {
            return onError(unknown("request", "$id on ${response.sessionTopic}"))
        }
        DappRelay.dapp?.onResponse(response.sessionTopic, response.jsonRpcResponse)
        onSuccess(response)
    }

    fun update(update: Sign.Params.Update, onSuccess: (Sign.Params.Update) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        synchronized(this) {
            val session = sessions[update.topic] ?: return onError(unknown("session", update.topic))
            sessions[update.topic] = session.copy(namespaces = update.namespaces)
        }
        delegate?.onSessionUpdateResponse(Sign.Model.SessionUpdateResponse.Result(update.topic, update.namespaces))
        onSuccess(update)
    }

    fun extend(extend: Sign.Params.Extend, onSuccess: (Sign.Params.Extend) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        synchronized(this) {
            val session = sessions[extend.topic] ?: return onError(unknown("session", extend.topic))
            sessions[extend.topic] = session.copy(expiry = now() + SESSION_TTL)
        }
        onSuccess(extend)
    }

    fun getListOfSettledSessions(): List<Sign.Model.Session> = synchronized(this) { sessions.values.toList() }

    internal fun propose(proposal: Sign.Model.SessionProposal) {
        synchronized(this) { proposals[proposal.proposerPublicKey] = proposal }
        delegate?.onSessionProposal(proposal)
    }

    internal fun request(request: Sign.Model.SessionRequest) {
        synchronized(this) { pendingRequests[request.request.id] = request.topic }
        delegate?.onSessionRequest(request)
    }

    internal fun delete(topic: String, reason: String) {
        synchronized(this) { sessions.remove(topic) }
        delegate?.onSessionDelete(Sign.Model.DeletedSession(topic, reason))
    }

    internal fun hasSession(topic: String): Boolean = synchronized(this) { topic in sessions }

    internal fun randomHex(): String = ByteArray(32).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun now(): Long = System.currentTimeMillis() / 1000

    private fun unknown(what: String, key: String) = Sign.Model.Error(IllegalStateException("No $what $key"))
}
