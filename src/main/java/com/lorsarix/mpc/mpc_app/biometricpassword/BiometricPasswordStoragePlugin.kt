package com.lorsarix.mpc.mpc_app.biometricpassword

import io.flutter.embedding.engine.plugins.FlutterPlugin

class BiometricPasswordStoragePlugin : FlutterPlugin {
	override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
