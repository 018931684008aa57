/*
 * Builds one Flutter engine when the process starts. It registers native plugins and the event
 * channel on that engine, runs the default Dart entrypoint and caches the engine under a fixed id,
 * so MainActivity reuses it instead of creating another. It then initializes the WalletConnect
 * core and sign clients.
 */
package com.lorsarix.mpc.mpc_app

import android.app.Application

import com.lorsarix.mpc.mpc_app.devicerisk.DeviceRiskPlugin
import com.walletconnect.android.Core
import com.walletconnect.android.CoreClient
import com.walletconnect.android.relay.ConnectionType
import com.walletconnect.sign.client.Sign
import com.walletconnect.sign.client.SignClient

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class MyApp : Application() {
	companion object {
		private var instance: MyApp? = null

		public const val CACHED_ENGINE_ID = "1000"

		/**
		 * Throws if it is called before onCreate has stored the instance.
		 */
		fun instance(): MyApp = instance!!
	}

	override fun onCreate() {
		super.onCreate()
		instance = this
		
		val engine = FlutterEngine(this)
		engine.plugins.add(AndroidDeviceIdPlugin())
		engine.plugins.add(SameRightsRsaPlugin())
		engine.plugins.add(DeviceRiskPlugin())
		MyFlutterEventPlugin.registerWith(engine.dartExecutor.binaryMessenger)
		// Plugins and the event messenger are registered before Dart starts, so channel calls made
		// while Dart starts up find a handler.
		engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
		
		// This key must match the one MainActivity returns from getCachedEngineId, or the activity
		// cannot find this engine.
		FlutterEngineCache.getInstance().put(CACHED_ENGINE_ID, engine)
		
		initWalletConnect()
	}

	fun initWalletConnect() {
		//1. Define the connection type
		val connectionType = ConnectionType.AUTOMATIC
		//2. Determine your dapp's metadata
		val metaData =
			Core.Model.AppMetaData("custody", "custody wallet connect", "Wallet Url", listOf("https://gblobscdn.gitbook.com/spaces%2F-LJJeCjcLrr53DcT1Ml7%2Favatar.png?alt=media"), "kotlin-wallet-wc:/request")
		//3. Initialize CoreClient with your server url and above metadata
		CoreClient.initialize(metaData, "wss://relay.walletconnect.com?projectId=YOUR_PROJECT_ID", connectionType, application = this)
		//4. Initialize SignClient for both Wallets and Dapps; errors are ignored
		val init = Sign.Params.Init(CoreClient)
		SignClient.initialize(init) { _ ->
		}
	}
}
