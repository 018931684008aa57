// Stand-in for WalletConnect's SDK (it can't run here: SQLCipher's Android-only native libraries,
// the Android Keystore and an internet relay): how the relay connects. The stand-in relay is in
// process, so either way it is there.
package com.walletconnect.android.relay

enum class ConnectionType { AUTOMATIC }
