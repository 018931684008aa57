// Stand-in for WalletConnect's SDK (it can't run here: SQLCipher's Android-only native libraries,
// the Android Keystore and an internet relay): the core models and parameters.
package com.walletconnect.android

object Core {
    object Model {
        data class AppMetaData(
            val name: String,
            val description: String,
            val url: String,
            val icons: List<String>,
            val redirect: String?
        )

        data class Pairing(
            val topic: String,
            val expiry: Long,
            val relayProtocol: String,
            val symKey: String,
            val uri: String,
            val isActive: Boolean
        )

        data class Error(val throwable: Throwable)
    }

    object Params {
        data class Pair(val uri: String)
    }
}
