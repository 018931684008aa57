/*
 * Robolectric tests that play the Dart side of the "flutter_wallet_connect" method channel, with a
 * DappRelay.Dapp listener playing the dapp. setUp builds MainActivity, takes the cached engine's
 * DartExecutor and swaps in a Dart side that only records the names of methods the app sends to
 * Dart. It then sends "init". Each test drives pairing, proposals, sessions and requests through
 * call() and DappRelay.INSTANCE. It checks three ordered logs, so the exact order of calls in a
 * test decides the indexes its assertions use.
 */
package com.lorsarix.mpc.mpc_app;

import static com.lorsarix.mpc.mpc_app.Start.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.walletconnect.sign.client.DappRelay;
import com.walletconnect.sign.client.Sign;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletConnectTest {
    private static final String CHANNEL = "flutter_wallet_connect";
    private static final String SYM_KEY = "7ff3e362f825ab868e20e767fe580d0311181632707e7c878cbeca0238d45b8b";
    private static final String ACCOUNT = "eip155:1:0xab16a96d359ec26a11e2c2b3d8f8b8942d5bfcdb";

    /**
     * Names of methods the app invokes on the Dart side, in arrival order; a test's assertions
     * read it by index, so each extra message the app sends shifts the later ones.
     */
    private final List<String> toDart = new ArrayList<>();
    /**
     * Dapp callbacks as "kind detail" strings, such as "approved <topic>" or "response <toString
     * of the response>".
     */
    private final List<String> toDapp = new ArrayList<>();
    /**
     * One entry per reply to call(), in call order, starting with the reply to setUp's "init".
     * Helpers that read JSON replies remove them, so the remaining indexes count only the other
     * calls.
     */
    private final List<String> replies = new ArrayList<>();
    private DartExecutor dart;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's setup must have put the engine into FlutterEngineCache under
        // MyApp.CACHED_ENGINE_ID, since get() is dereferenced directly.
        dart = FlutterEngineCache.getInstance().get(MyApp.CACHED_ENGINE_ID).getDartExecutor();
        // The reply callback is never answered, so calls from the app to Dart get no result here.
        dart.setDartSide((channel, call, callback) -> toDart.add(call.method));
        DappRelay.INSTANCE.setDapp(new DappRelay.Dapp() {
            public void onApproved(Sign.Model.Session session) {
                toDapp.add("approved " + session.getTopic());
            }

            public void onRejected(Sign.Model.SessionProposal proposal, String reason) {
                toDapp.add("rejected " + reason);
            }

            public void onResponse(String topic, Sign.Model.JsonRpcResponse response) {
                toDapp.add("response " + response);
            }

            public void onDeleted(String topic) {
                toDapp.add("deleted " + topic);
            }
        });
        // The reply to "init" is always replies[0], which is why both tests' expected reply lists
        // begin with "null".
        call("init", null);
    }

    /** Dart's invokeMethod; a success without a value is recorded as "null". */
    private void call(String method, Object arguments) {
        dart.invokeFromDart(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(String.valueOf(result));
            }

            public void error(String code, String message, Object details) {
                replies.add("error " + code);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Runs what the channel handler posted to the main looper, so the reply and any dapp or
        // Dart callbacks are recorded before the next assertion reads the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pairAndPropose(String topic) {
        // The pairing URI carries the topic and the symmetric key. The dapp then proposes on the
        // same topic with one eip155 namespace, and the wallet receives that proposal as
        // "sessionProposal".
        call("pair", "wc:" + topic + "@2?relay-protocol=irn&symKey=" + SYM_KEY);
        return DappRelay.INSTANCE.propose(topic, "dapp", "https://dapp.example", Collections.singletonMap("eip155",
                new Sign.Model.Namespace.Proposal(Arrays.asList("eip155:1"), Arrays.asList("eth_sign"), Arrays.asList("chainChanged"))));
    }

    private String settledTopic() {
        call("getListOfSettledSessions", null);
        // Takes and removes the last reply, the settled-session list as JSON, so later index
        // checks on replies don't count it.
        String json = replies.remove(replies.size() - 1);
        // The length of "topic":" is 9, so adding 9 points at the value. For example, in
        // [{"topic":"ab…"}] the key starts at 2 and at becomes 11; the 64-character cut assumes a
        // 64-character topic.
        int at = json.lastIndexOf("\"topic\":\"") + 9;
        return json.substring(at, at + 64);
    }

    @Test
    public void walletPairsSettlesAnswersAndDisconnects() {
        String pairing = "1b3e3c3f4a5d2e0c9b8a7f6e5d4c3b2a1b3e3c3f4a5d2e0c9b8a7f6e5d4c3b2a";
        pairAndPropose(pairing);
        call("getPairings", null);
        assertTrue(replies.remove(replies.size() - 1).contains(pairing));
        // Pairing alone sends nothing to Dart; only the dapp's proposal reaches it.
        assertEquals(Arrays.asList("sessionProposal"), toDart);

        call("approveSession", new ArrayList<>(Arrays.asList(ACCOUNT)));
        String topic = settledTopic();
        assertEquals(Arrays.asList("approved " + topic), toDapp);
        // Index 1 because "sessionProposal" holds index 0.
        assertEquals("sessionSettleResponse", toDart.get(1));

        // The params go as a JSON array string, and the returned id is what respondRequest must
        // echo back.
        long id = DappRelay.INSTANCE.request(topic, "eip155:1", "eth_sign", "[\"0xab16\",\"0xdead\"]");
        assertEquals("sessionRequest", toDart.get(2));
        // The "request" key carries the result value, which the dapp receives as a JsonRpcResult
        // with the same id.
        call("respondRequest", args("id", id, "topic", topic, "request", "0xsignature"));
        assertEquals("response JsonRpcResult(id=" + id + ", result=0xsignature)", toDapp.get(1));

        // The update adds a second account, ACCOUNT + "1", which the next settled-session listing
        // must contain.
        call("sessionUpdate", args("topic", topic, "namespace", "eip155", "accounts", Arrays.asList(ACCOUNT, ACCOUNT + "1"),
                "methods", Arrays.asList("eth_sign"), "events", Arrays.asList("chainChanged")));
        assertEquals("sessionUpdateResponse", toDart.get(3));
        call("getListOfSettledSessions", null);
        assertTrue(replies.remove(replies.size() - 1).contains(ACCOUNT + "1"));
        call("Extend", topic);
        call("disconnect", topic);
        assertEquals("deleted " + topic, toDapp.get(2));
        call("getListOfSettledSessions", null);
        // After the disconnect the settled list is empty JSON.
        assertEquals("[]", replies.remove(replies.size() - 1));
        call("unknown", null);
        // init, pair, approveSession, respondRequest, sessionUpdate, Extend and disconnect each answer.
        assertEquals(Arrays.asList("null", "null", "null", "null", "null", "null", "null", "notImplemented"), replies);
    }

    @Test
    public void walletErrorsAndDappDeletes() {
        // A pairing URI without symKey fails with error code "0", recorded right after the "init"
        // reply.
        call("pair", "wc:no-symkey@2?relay-protocol=irn");
        assertEquals(Arrays.asList("null", "error 0"), replies);
        // Extend, disconnect and rejectRequest on a topic with no session each answer error "500".
        call("Extend", "unknown-topic");
        call("disconnect", "unknown-topic");
        call("rejectRequest", args("id", 42L, "topic", "unknown-topic", "message", "user rejected"));
        assertEquals(Arrays.asList("null", "error 0", "error 500", "error 500", "error 500"), replies);

        pairAndPropose("2c4f");
        call("rejectSession", "not now");
        assertEquals(Arrays.asList("rejected not now"), toDapp);
        call("approveSession", new ArrayList<>(Arrays.asList(ACCOUNT)));
        // Replies 5 to 7 are pair, rejectSession and approveSession. Once the proposal has been
        // rejected, approving it fails with 500.
        assertEquals(Arrays.asList("null", "null", "error 500"), replies.subList(5, 8));

        pairAndPropose("3d5a");
        call("approveSession", new ArrayList<>(Arrays.asList(ACCOUNT)));
        String topic = settledTopic();
        long id = DappRelay.INSTANCE.request(topic, "eip155:1", "eth_sign", "[]");
        call("rejectRequest", args("id", id, "topic", topic, "message", "user rejected"));
        assertEquals("response JsonRpcError(id=" + id + ", code=500, message=user rejected)", toDapp.get(2));
        call("respondRequest", args("id", id, "topic", topic, "request", "0x"));
        // Replies 8 to 11 are pair, approveSession, rejectRequest and respondRequest. The settled
        // listing in between was removed by settledTopic(). Answering a request that was already
        // rejected fails with 500.
        assertEquals(Arrays.asList("null", "null", "null", "error 500"), replies.subList(8, 12));
        DappRelay.INSTANCE.delete(topic, "dapp closed");
        // A delete from the dapp side reaches Dart as "sessionDelete".
        assertEquals("sessionDelete", toDart.get(toDart.size() - 1));
        DappRelay.INSTANCE.request(topic, "eip155:1", "eth_sign", "[]");
        // A request on the deleted topic doesn't reach the wallet as a request; Dart receives
        // "onError" instead.
        assertEquals("onError", toDart.get(toDart.size() - 1));
    }
}
