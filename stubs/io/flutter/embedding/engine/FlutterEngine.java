// Stand-in for Flutter's embedding (the engine is not served): no Dart VM, only the messenger and
// the plugins. Like Flutter's engine, it registers the generated plugins when it is made.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this));
        GeneratedPluginRegistrant.registerWith(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
