// Stand-in for WalletConnect's SDK (it can't run here: SQLCipher's Android-only native libraries,
// the Android Keystore and an internet relay): keeps the app's metadata and the pairings in
// process. A pairing URI reads wc:<topic>@2?relay-protocol=irn&symKey=<64 hex digits>.
package com.walletconnect.android

import android.app.Application
import com.walletconnect.android.relay.ConnectionType
import java.util.concurrent.TimeUnit

object CoreClient {
    interface PairingInterface {
        fun pair(pair: Core.Params.Pair, onSuccess: (Core.Params.Pair) -> Unit, onError: (Core.Model.Error) -> Unit)

        fun getPairings(): List<Core.Model.Pairing>
    }

    private val uriPattern = Regex("^wc:([^@?]+)@2\\?(.*)$")
    private val symKeyPattern = Regex("^[0-9a-fA-F]{64}$")
    private val pairings = LinkedHashMap<String, Core.Model.Pairing>()

    var metaData: Core.Model.AppMetaData? = null
        private set

    fun initialize(
        metaData: Core.Model.AppMetaData,
        relayServerUrl: String,
        connectionType: ConnectionType,
        application: Application
    ) {
        // Keeps only the metadata and ignores the other arguments, which the SDK's initialize uses
        // to reach the relay.
        this.metaData = metaData
    }

    fun getPairing(): PairingInterface = pairing

    internal fun hasPairing(topic: String): Boolean = synchronized(pairings) { topic in pairings }

    private val pairing = object : PairingInterface {
        override fun pair(pair: Core.Params.Pair, onSuccess: (Core.Params.Pair) -> Unit, onError: (Core.Model.Error) -> Unit) {
            val match = uriPattern.matchEntire(pair.uri)
            val params = match?.groupValues?.get(2)?.split('&')?.associate {
                it.substringBefore('=') to it.substringAfter('=', "")
            }
            val protocol = params?.get("relay-protocol")
            val symKey = params?.get("symKey")
            if (match == null || protocol != "irn" || symKey == null || !symKeyPattern.matches(symKey)) {
                onError(Core.Model.Error(IllegalArgumentException("Malformed pairing URI: ${pair.uri}")))
                return
            }
            val topic = match.groupValues[1]
            val expiry = System.currentTimeMillis() / 1000 + TimeUnit.MINUTES.toSeconds(5)
            // The pairing is only stored here, and onSuccess runs at once; the SDK also subscribes
            // to the topic on the relay.
            synchronized(pairings) {
                pairings[topic] = Core.Model.Pairing(topic, expiry, protocol, symKey, pair.uri, false)
            }
            onSuccess(pair)
        }

        override fun getPairings(): List<Core.Model.Pairing> = synchronized(pairings) { pairings.values.toList() }
    }
}
