package com.lorsarix.mpc.mpc_app

import io.flutter.embedding.engine.plugins.FlutterPlugin

class SameRightsRsaPlugin : FlutterPlugin {
	override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
