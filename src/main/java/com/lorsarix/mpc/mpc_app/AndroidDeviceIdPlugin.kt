/*
 * Exposes the Android secure setting ANDROID_ID to Dart over a method channel. On attach it keeps
 * the application context and registers itself as the handler, each call reads the setting through
 * that context, and detach clears both.
 */
package com.lorsarix.mpc.mpc_app

import android.content.Context
import android.provider.Settings

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AndroidDeviceIdPlugin : FlutterPlugin, MethodCallHandler {
	private var channel: MethodChannel? = null
	private var context: Context? = null

	override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		context = binding.applicationContext
		channel = MethodChannel(binding.binaryMessenger, CHANNEL).also {
			it.setMethodCallHandler(this)
		}
	}

	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		channel?.setMethodCallHandler(null)
		channel = null
		context = null
	}

	override fun onMethodCall(call: MethodCall, result: Result) {
		// Any method name other than getAndroidId is answered with notImplemented.
		if (call.method != "getAndroidId") {
			result.notImplemented()
			return
		}

		// After detach the context is null, so androidId is null and the check below reports an
		// error instead of throwing.
		val androidId = context?.let {
			Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
		}

		if (androidId.isNullOrEmpty()) {
			result.error("unavailable", "ANDROID_ID is unavailable", null)
		} else {
			result.success(androidId)
		}
	}

	companion object {
		private const val CHANNEL = "mpc_flutter/android_device_id"
	}
}
