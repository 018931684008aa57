/*
 * Runs the app end to end under Robolectric as an interactive console. main runs the single JUnit
 * test start(). That test gives the device an ANDROID_ID and the keystore provider, then replaces
 * the Dart side with one that prints each incoming call and answers notImplemented. It registers a
 * printing dapp, launches SplashActivity and then the MainActivity it starts. Each later line of
 * standard input becomes a method call into the app, a dapp action, or an event-channel listen or
 * cancel. invoke() waits on the main looper for each reply, and parse() turns JSON into the values
 * Flutter's codec would deliver; WalletConnectTest reuses args().
 */
package com.lorsarix.mpc.mpc_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.walletconnect.sign.client.DappRelay;
import com.walletconnect.sign.client.Sign;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.web3j.utils.Numeric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import androidkeystore.AndroidKeyStoreProvider;

/**
 * The start: runs the app under Robolectric as a device would, then plays the Dart side from
 * standard input (see README). Arguments: an optional URI for an ACTION_VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Read from the system property start.replyTimeoutMs, 3000 ms by default; the longest invoke()
     * waits for a reply.
     */
    private static final long REPLY_TIMEOUT_MS = Long.getLong("start.replyTimeoutMs", 3000);
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static void main(String[] args) {
        if (args.length > 0) {
            // JUnit creates the test instance itself, so the URI reaches start() through a system
            // property.
            System.setProperty("start.uri", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        // Exit status 0 only when the test passed; each failure's stack trace is printed first.
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The device's parts: an ANDROID_ID and the Android Keystore.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, new BigInteger(64, new java.security.SecureRandom()).toString(16));
        // Installed before any activity starts, so the app's keystore calls reach an empty
        // provider.
        AndroidKeyStoreProvider.install();

        DartExecutor dart = FlutterEngineCache.getInstance().get(MyApp.CACHED_ENGINE_ID).getDartExecutor();
        dart.setDartSide((channel, call, callback) -> {
            System.out.println("dart <- " + channel + " " + call.method + " " + GSON.toJson(call.arguments));
            // A null callback means the sender expects no reply.
            if (callback != null) {
                callback.notImplemented();
            }
        });
        DappRelay.INSTANCE.setDapp(new DappRelay.Dapp() {
            public void onApproved(Sign.Model.Session session) {
                System.out.println("dapp <- approved " + GSON.toJson(session));
            }

            public void onRejected(Sign.Model.SessionProposal proposal, String reason) {
                System.out.println("dapp <- rejected " + proposal.getProposerPublicKey() + ": " + reason);
            }

            public void onResponse(String topic, Sign.Model.JsonRpcResponse response) {
                System.out.println("dapp <- response on " + topic + " " + GSON.toJson(response));
            }

            public void onDeleted(String topic) {
                System.out.println("dapp <- deleted " + topic);
            }
        });

        Intent launch = new Intent();
        String uri = System.getProperty("start.uri");
        if (uri != null) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        // The splash receives the ACTION_VIEW intent when a URI was given, or an empty intent
        // otherwise.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 500 ms of looper time lets delayed work posted by the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Robolectric records started activities without launching them, so the next one is built
        // by hand from the recorded intent. If the splash started none, next is null and the print
        // below throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        System.out.println("launched " + next.getComponent().getShortClassName() + " data=" + next.getData()
                + " action=" + next.getAction() + (splash.isFinishing() ? " (splash finished)" : ""));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                run(dart, line);
            } catch (RuntimeException e) {
                // A bad line prints "! " with the exception, and reading goes on until end of
                // input.
                System.out.println("! " + e);
            }
        }
    }

    private static void run(DartExecutor dart, String line) {
        // At most three words, so a JSON argument keeps its spaces. For example, "mychannel pair
        // \"wc:…\"" gives the channel, the method and the JSON.
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "listen":
            case "cancel":
                // These lines name the channel second and use the word itself as the method, as
                // Flutter's EventChannel protocol does, so "listen events" calls "listen" on
                // channel "events".
                call(dart, words[1], words[0], words.length > 2 ? parse(words[2]) : null);
                return;
            case "dapp":
                dapp(words[1], words.length > 2 ? words[2] : "");
                return;
            default:
                // A bare "" word stands for the empty method name, which splitting on spaces could
                // not give.
                String method = "\"\"".equals(words[1]) ? "" : words[1];
                call(dart, words[0], method, words.length > 2 ? parse(words[2]) : null);
        }
    }

    private static void dapp(String action, String rest) {
        // At most four words, so a request's params JSON, the fourth, keeps its spaces. For
        // example: "dapp request <topic> eip155:1 eth_sign [1, 2]".
        String[] words = rest.split("\\s+", 4);
        switch (action) {
            case "propose":
                Map<String, Sign.Model.Namespace.Proposal> namespaces = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(words[1]).getAsJsonObject().entrySet()) {
                    namespaces.put(e.getKey(), GSON.fromJson(e.getValue(), Sign.Model.Namespace.Proposal.class));
                }
                System.out.println("dapp proposed " + DappRelay.INSTANCE.propose(words[0], "dapp", "https://dapp.example", namespaces));
                break;
            case "request":
                System.out.println("dapp request id " + DappRelay.INSTANCE.request(words[0], words[1], words[2], words.length > 3 ? words[3] : "[]"));
                break;
            case "delete":
                // The reason is everything after the topic, trimmed, and defaults to "deleted by
                // dapp".
                DappRelay.INSTANCE.delete(words[0], words.length > 1 ? rest.substring(words[0].length()).trim() : "deleted by dapp");
                break;
            default:
                System.out.println("! unknown dapp action " + action);
        }
        // Lets the app's reaction to the dapp run before the next input line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dart's invokeMethod, printing the reply. */
    private static void call(DartExecutor dart, String channel, String method, Object arguments) {
        List<Object> reply = invoke(dart, channel, method, arguments);
        // null means the timeout passed without any reply.
        if (reply == null) {
            System.out.println("no reply");
        } else if (reply.get(0).equals("success")) {
            System.out.println("success " + GSON.toJson(reply.get(1)));
        } else if (reply.get(0).equals("error")) {
            System.out.println("error " + reply.get(1) + " " + reply.get(2) + " " + GSON.toJson(reply.get(3)));
        } else {
            // Prints "notImplemented" or the "no handler on …" marker as it is.
            System.out.println(reply.get(0));
        }
    }

    /**
     * Dart's invokeMethod: calls, lets the main looper run until the reply comes, and answers it
     * as [success, value], [error, code, message, details], [notImplemented] or [no handler];
     * null when no reply came.
     */
    public static List<Object> invoke(DartExecutor dart, String channel, String method, Object arguments) {
        // An AtomicReference, so a reply set from another thread is seen by the polling loop
        // below.
        AtomicReference<List<Object>> reply = new AtomicReference<>();
        boolean handled = dart.invokeFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                reply.set(Arrays.asList("success", result));
            }

            public void error(String code, String message, Object details) {
                reply.set(Arrays.asList("error", code, message, details));
            }

            public void notImplemented() {
                reply.set(Arrays.asList("notImplemented"));
            }
        });
        // false means nothing is registered on that channel, so no reply can come.
        if (!handled) {
            return Arrays.asList("no handler on " + channel);
        }
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        // Alternates running the main looper and sleeping 5 ms until a reply arrives or
        // REPLY_TIMEOUT_MS passes. An interrupt restores the flag and stops waiting.
        while (reply.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Runs anything the reply itself posted, such as follow-up calls to Dart, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.get();
    }

    /** An arguments map of keys and values, as Dart's method calls hand it on. */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes pairs: an odd count throws ArrayIndexOutOfBoundsException and a non-String key
        // throws ClassCastException. A repeated key keeps its last value, and HashMap keeps no
        // order.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON as Flutter's codec hands it on; {"$bytes": "<hex>"} is a byte array (Uint8List). */
    static Object parse(String json) {
        return value(JsonParser.parseString(json));
    }

    private static Object value(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(item -> list.add(value(item)));
            return list;
        }
        if (e.isJsonObject()) {
            // Only an object whose one key is "$bytes" becomes a byte array; any other object
            // becomes a map.
            if (e.getAsJsonObject().size() == 1 && e.getAsJsonObject().has("$bytes")) {
                return Numeric.hexStringToByteArray(e.getAsJsonObject().get("$bytes").getAsString());
            }
            // A LinkedHashMap keeps the JSON key order.
            Map<String, Object> map = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), value(entry.getValue())));
            return map;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        if (e.getAsJsonPrimitive().isString()) {
            return e.getAsString();
        }
        String number = e.getAsString();
        // Integers become Integer below 32 bits, Long below 64 bits, Double beyond. So 2147483647
        // and -2147483648 (31 bits) give Integer, 2147483648 (32 bits) gives Long, and 2^63 gives
        // Double.
        if (number.matches("-?\\d+")) {
            BigInteger n = new BigInteger(number);
            return n.bitLength() < 32 ? (Object) n.intValue() : n.bitLength() < 64 ? (Object) n.longValue() : (Object) n.doubleValue();
        }
        // Anything not a plain integer, such as 1.5 or 1e3, becomes a Double; 1e3 gives 1000.0.
        return e.getAsDouble();
    }
}
