package com.lorsarix.mpc.mpc_app;

import static com.lorsarix.mpc.mpc_app.Start.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidkeystore.AndroidKeyStoreProvider;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceKeysTest {
    private static final String IDENTITY = "mpc_flutter/device_identity";
    private static final String PAYMENT = "mpc_flutter/biometric_payment_key";
    private static final String ACCOUNT = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    private static final byte[] MESSAGE = "enroll".getBytes();

    private DartExecutor dart;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        FlutterEngine engine = FlutterEngineCache.getInstance().get(MyApp.CACHED_ENGINE_ID);
        dart = engine.getDartExecutor();
    }

    private Map<?, ?> success(String channel, String method, Map<String, Object> arguments) {
        List<Object> reply = Start.invoke(dart, channel, method, arguments);
        assertEquals(reply.toString(), "success", reply.get(0));
        return (Map<?, ?>) reply.get(1);
    }

    private Object errorCode(String channel, String method, Map<String, Object> arguments) {
        List<Object> reply = Start.invoke(dart, channel, method, arguments);
        assertEquals(reply.toString(), "error", reply.get(0));
        return reply.get(1);
    }

    private static boolean verifies(Object publicKey, Object signature, byte[] message) throws Exception {
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getUrlDecoder().decode((String) publicKey)));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(message);
        return verifier.verify(Base64.getUrlDecoder().decode((String) signature));
    }

    @Test
    public void deviceIdentityKeyLifecycle() throws Exception {
        assertEquals("key_not_found", success(IDENTITY, "status", null).get("availability"));
        Map<?, ?> identity = success(IDENTITY, "ensureKey", null);
        assertEquals(true, identity.get("hardwareBacked"));
        byte[] der = Base64.getUrlDecoder().decode((String) identity.get("publicKey"));
        assertEquals(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(der))),
                identity.get("deviceId"));
        assertEquals(identity.get("publicKey"), success(IDENTITY, "getPublicKey", null).get("publicKey"));
        assertEquals(identity.get("deviceId"), success(IDENTITY, "status", null).get("deviceId"));

        Map<?, ?> signed = success(IDENTITY, "sign", args("message", MESSAGE));
        assertTrue(verifies(identity.get("publicKey"), signed.get("signature"), MESSAGE));
        assertFalse(verifies(identity.get("publicKey"), signed.get("signature"), "other".getBytes()));
        assertEquals("invalid_argument", errorCode(IDENTITY, "sign", args("message", new byte[0])));
        assertEquals("invalid_argument", errorCode(IDENTITY, "sign", null));

        assertEquals(true, success(IDENTITY, "deleteKey", null).get("deleted"));
        assertEquals("key_not_found", success(IDENTITY, "status", null).get("availability"));
        assertNotEquals(identity.get("deviceId"), success(IDENTITY, "ensureKey", null).get("deviceId"));
    }

    @Test
    public void paymentKeyPerAccountHash() throws Exception {
        Map<String, Object> account = args("accountHash", ACCOUNT);
        assertEquals("key_not_found", success(PAYMENT, "paymentKeyStatus", account).get("availability"));
        assertEquals("key_not_found", errorCode(PAYMENT, "getPaymentPublicKey", account));
        assertEquals("key_not_found", errorCode(PAYMENT, "signPaymentEnrollment", args("accountHash", ACCOUNT, "message", MESSAGE)));

        Map<?, ?> key = success(PAYMENT, "ensurePaymentKey", account);
        assertEquals(true, key.get("hardwareBacked"));
        assertEquals("ECDSA_P256_SHA256", key.get("algorithm"));
        assertEquals(key.get("publicKey"), success(PAYMENT, "getPaymentPublicKey", account).get("publicKey"));
        assertEquals(key.get("publicKey"), success(PAYMENT, "ensurePaymentKey", account).get("publicKey"));
        Map<?, ?> signed = success(PAYMENT, "signPaymentEnrollment", args("accountHash", ACCOUNT, "message", MESSAGE));
        assertTrue(verifies(key.get("publicKey"), signed.get("signature"), MESSAGE));
        assertEquals("invalid_argument", errorCode(PAYMENT, "signPaymentEnrollment", args("accountHash", ACCOUNT, "message", new byte[0])));

        Map<String, Object> other = args("accountHash", ACCOUNT.replace('0', 'f'));
        assertNotEquals(key.get("publicKey"), success(PAYMENT, "ensurePaymentKey", other).get("publicKey"));
        assertEquals(true, success(PAYMENT, "deletePaymentKey", account).get("deleted"));
        assertEquals("key_not_found", success(PAYMENT, "paymentKeyStatus", account).get("availability"));
        assertEquals("available", success(PAYMENT, "paymentKeyStatus", other).get("availability"));
    }

    @Test
    public void paymentKeyRejectsBadAccountHashesAndSoftwareKeys() {
        assertEquals("invalid_argument", errorCode(PAYMENT, "paymentKeyStatus", args("accountHash", ACCOUNT.toUpperCase())));
        assertEquals("invalid_argument", errorCode(PAYMENT, "ensurePaymentKey", args("accountHash", ACCOUNT.substring(1))));
        assertEquals("invalid_argument", errorCode(PAYMENT, "unknownMethod", null));

        AndroidKeyStoreProvider.setInsideSecureHardware(false);
        Map<String, Object> account = args("accountHash", ACCOUNT);
        assertEquals("hardware_unavailable", errorCode(PAYMENT, "ensurePaymentKey", account));
        assertEquals("key_not_found", success(PAYMENT, "paymentKeyStatus", account).get("availability"));
        assertEquals(false, success(IDENTITY, "ensureKey", null).get("hardwareBacked"));
    }
}
