// Stand-in for WalletConnect's relay server (on the internet, out of reach here): the dapp's side
// of the pairings and sessions, in process. What a dapp sends reaches the wallet's delegate; what
// the wallet answers reaches the dapp listener. A message on a pairing or session that the wallet
// doesn't know reaches the wallet's delegate as onError, and is dropped.
package com.walletconnect.sign.client

import com.walletconnect.android.CoreClient

object DappRelay {
    interface Dapp {
        fun onApproved(session: Sign.Model.Session)

        fun onRejected(proposal: Sign.Model.SessionProposal, reason: String)

        fun onResponse(topic: String, response: Sign.Model.JsonRpcResponse)

        fun onDeleted(topic: String)
    }

    var dapp: Dapp? = null

    private var nextRequestId = System.currentTimeMillis() * 1000

    private fun known(known: Boolean, what: String): Boolean {
        if (!known) {
            SignClient.delegate?.onError(Sign.Model.Error(IllegalStateException("No $what")))
        }
        return known
    }

    /** The dapp proposes a session on a pairing; returns the proposal's public key, or null. */
    fun propose(
        pairingTopic: String,
        name: String,
        url: String,
        requiredNamespaces: Map<String, Sign.Model.Namespace.Proposal>
    ): String? {
        if (!known(CoreClient.hasPairing(pairingTopic), "pairing $pairingTopic")) return null
        val proposal = Sign.Model.SessionProposal(
            pairingTopic, name, name, url, emptyList(), requiredNamespaces, SignClient.randomHex(), "irn"
        )
        SignClient.propose(proposal)
        return proposal.proposerPublicKey
    }

    /** The dapp sends a JSON-RPC request on a session; returns the request's id, or null. */
    fun request(sessionTopic: String, chainId: String, method: String, params: String): Long? {
        if (!known(SignClient.hasSession(sessionTopic), "session $sessionTopic")) return null
        val id = synchronized(this) { nextRequestId++ }
        SignClient.request(
            Sign.Model.SessionRequest(sessionTopic, chainId, null, Sign.Model.SessionRequest.JSONRPCRequest(id, method, params))
        )
        return id
    }

    /** The dapp deletes a session. */
    fun delete(sessionTopic: String, reason: String) {
        if (known(SignClient.hasSession(sessionTopic), "session $sessionTopic")) {
            SignClient.delete(sessionTopic, reason)
        }
    }
}
