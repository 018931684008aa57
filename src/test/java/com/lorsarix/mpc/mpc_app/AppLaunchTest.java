package com.lorsarix.mpc.mpc_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.dalsatix.topvalue.flutter_topvalue.FlutterTopvaluePlugin;
import com.lorsarix.mpc.mpc_app.biometricpassword.BiometricPasswordStoragePlugin;
import com.lorsarix.mpc.mpc_app.biometricpayment.BiometricPaymentKeyPlugin;
import com.lorsarix.mpc.mpc_app.deviceidentity.DeviceIdentityPlugin;
import com.lorsarix.mpc.mpc_app.devicerisk.DeviceRiskPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private final FlutterEngine engine = FlutterEngineCache.getInstance().get(MyApp.CACHED_ENGINE_ID);
    private final DartExecutor dart = engine.getDartExecutor();

    @Test
    public void launchForwardsTheLinkAndRegistersEachPlugin() {
        assertTrue(dart.isExecutingDart());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wc:abc@2?relay-protocol=irn"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link.getData(), next.getData());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                main.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());
        PluginRegistry plugins = engine.getPlugins();
        for (Class<?> plugin : Arrays.asList(FlutterTopvaluePlugin.class, AndroidDeviceIdPlugin.class,
                SameRightsRsaPlugin.class, DeviceRiskPlugin.class, WalletConnect.class, DeviceIdentityPlugin.class,
                BiometricPaymentKeyPlugin.class, BiometricPasswordStoragePlugin.class)) {
            assertTrue(plugin.getSimpleName(), plugins.has(plugin.asSubclass(io.flutter.embedding.engine.plugins.FlutterPlugin.class)));
        }
        assertEquals("success", Start.invoke(dart, "flutter_topvalue", "getPlatformVersion", null).get(0));
    }

    @Test
    public void androidIdAnswersTheDeviceIdOrUnavailable() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(Arrays.asList("success", "9774d56d682e549c"), Start.invoke(dart, "mpc_flutter/android_device_id", "getAndroidId", null));
        assertEquals(Arrays.asList("notImplemented"), Start.invoke(dart, "mpc_flutter/android_device_id", "getDeviceId", null));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals("unavailable", Start.invoke(dart, "mpc_flutter/android_device_id", "getAndroidId", null).get(1));
    }

    @Test
    public void deviceRiskEvaluatesOnTheDevice() {
        Map<?, ?> risk = (Map<?, ?>) Start.invoke(dart, "com.mpc.1074/device_risk", "evaluate", null).get(1);
        assertEquals(1, risk.get("schemaVersion"));
        assertEquals("android", risk.get("platform"));
        assertEquals("complete", risk.get("evaluationStatus"));
        assertTrue(risk.get("riskCodes") instanceof List);
        assertEquals(Arrays.asList("notImplemented"), Start.invoke(dart, "com.mpc.1074/device_risk", "scan", null));
    }

    @Test
    public void eventsReachDartWhileItListens() {
        assertEquals("success", Start.invoke(dart, "EventChannelPlugin", "listen", null).get(0));
        List<String> received = new ArrayList<>();
        dart.setDartSide((channel, call, callback) -> received.add(channel + " " + call.method + " " + call.arguments));
        MyFlutterEventPlugin events = MyFlutterEventPlugin.registerWith(dart);
        events.send("dropped before listen");
        Start.invoke(dart, "EventChannelPlugin", "listen", null);
        events.send("hello");
        events.sendError("E1", "failed", null);
        events.cancel();
        Start.invoke(dart, "EventChannelPlugin", "cancel", null);
        events.send("dropped after cancel");
        assertEquals(Arrays.asList("EventChannelPlugin success hello", "EventChannelPlugin error [E1, failed, null]",
                "EventChannelPlugin endOfStream null"), received);
    }
}
