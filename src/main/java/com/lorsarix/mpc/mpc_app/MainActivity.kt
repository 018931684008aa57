/*
 * Hosts the Flutter UI on the engine that the application cached at startup, and adds the native
 * plugins the UI calls. The cached engine already holds some plugins from application startup, so
 * every addition except WalletConnect first checks whether that plugin class is registered.
 */
package com.lorsarix.mpc.mpc_app

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager

import com.lorsarix.mpc.mpc_app.biometricpassword.BiometricPasswordStoragePlugin
import com.lorsarix.mpc.mpc_app.biometricpayment.BiometricPaymentKeyPlugin
import com.lorsarix.mpc.mpc_app.deviceidentity.DeviceIdentityPlugin

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterFragmentActivity() {
	override fun getCachedEngineId(): String {
		return MyApp.CACHED_ENGINE_ID
	}

	override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
		super.configureFlutterEngine(flutterEngine)
		// WalletConnect is added without a check and is given this activity.
		flutterEngine.plugins.add(WalletConnect(this))
		// MyApp already registers this plugin and SameRightsRsaPlugin on the cached engine, so the
		// check keeps a second instance from being added.
		if (!flutterEngine.plugins.has(AndroidDeviceIdPlugin::class.java)) {
			flutterEngine.plugins.add(AndroidDeviceIdPlugin())
		}
		if (!flutterEngine.plugins.has(DeviceIdentityPlugin::class.java)) {
			flutterEngine.plugins.add(DeviceIdentityPlugin())
		}
		if (!flutterEngine.plugins.has(SameRightsRsaPlugin::class.java)) {
			flutterEngine.plugins.add(SameRightsRsaPlugin())
		}
		if (!flutterEngine.plugins.has(BiometricPaymentKeyPlugin::class.java)) {
			flutterEngine.plugins.add(BiometricPaymentKeyPlugin())
		}
		if (!flutterEngine.plugins.has(BiometricPasswordStoragePlugin::class.java)) {
			flutterEngine.plugins.add(BiometricPasswordStoragePlugin())
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// ADJUST_RESIZE shrinks the window while the keyboard is shown, and the transparent status
		// bar lets content draw behind it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
		window.statusBarColor = Color.TRANSPARENT
	}
}
