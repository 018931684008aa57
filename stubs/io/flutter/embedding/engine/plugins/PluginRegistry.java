// Stand-in for Flutter's embedding (the engine is not served): the plugins attached to one
// engine, one of each class.
package io.flutter.embedding.engine.plugins;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /** Attaches plugin; one of a class already added is ignored, as Flutter does. */
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }
}
