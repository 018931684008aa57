// Stand-in for Flutter's embedding (the engine is not served): an activity that shows no Flutter
// view. It takes the engine cached under getCachedEngineId(), else makes one, and lets the
// subclass configure it.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getCachedEngineId();
        FlutterEngine engine = engineId == null ? null : FlutterEngineCache.getInstance().get(engineId);
        configureFlutterEngine(engine != null ? engine : new FlutterEngine(this));
    }

    public String getCachedEngineId() {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
