package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plugins of the app's Flutter packages; the engine calls it when it is made.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.dalsatix.topvalue.flutter_topvalue.FlutterTopvaluePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_topvalue, com.dalsatix.topvalue.flutter_topvalue.FlutterTopvaluePlugin", e);
        }
    }
}
