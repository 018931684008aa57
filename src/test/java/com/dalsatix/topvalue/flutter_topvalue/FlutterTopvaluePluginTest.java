package com.dalsatix.topvalue.flutter_topvalue;

import static com.lorsarix.mpc.mpc_app.Start.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsarix.mpc.mpc_app.MyApp;
import com.lorsarix.mpc.mpc_app.Start;

import applib.AppKeyMpc;
import applib.AppSignMpc;
import applib.Signature;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class FlutterTopvaluePluginTest {
    private static final String ABANDON = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    private static final String ABANDON_SEED = "5eb00bbddcf069084889a8ab9155568165f5c453ccb85e70811aaed6f6da5fc19a5ac40b389cd370d086206dec8aa6c43daea6690f20ad3d8d48b2d2ce9e38e4";
    private static final String HASH = Numeric.toHexStringNoPrefix(Hash.sha256("transfer".getBytes()));

    private final DartExecutor dart = FlutterEngineCache.getInstance().get(MyApp.CACHED_ENGINE_ID).getDartExecutor();

    /** The plugin's answer map: code, data, message. */
    private Map<?, ?> call(String method, Object... keysAndValues) {
        List<Object> reply = Start.invoke(dart, "flutter_topvalue", method, keysAndValues.length == 0 ? null : args(keysAndValues));
        assertEquals(method + " " + reply, "success", reply.get(0));
        return (Map<?, ?>) reply.get(1);
    }

    private Object data(String method, Object... keysAndValues) {
        Map<?, ?> answer = call(method, keysAndValues);
        assertEquals(method + " " + answer, 0, answer.get("code"));
        return answer.get("data");
    }

    private Object field(String method, String key, Object... keysAndValues) {
        return ((Map<?, ?>) data(method, keysAndValues)).get(key);
    }

    private static ECPoint point(String sec1) {
        return Sign.CURVE_PARAMS.getCurve().decodePoint(Numeric.hexStringToByteArray(sec1));
    }

    private static String hex32(BigInteger value) {
        return Numeric.toHexStringNoPrefixZeroPadded(value, 64);
    }

    private static JsonObject json(Object text) {
        return JsonParser.parseString((String) text).getAsJsonObject();
    }

    @Test
    public void platformVersion() {
        List<Object> reply = Start.invoke(dart, "flutter_topvalue", "getPlatformVersion", null);
        assertEquals(args("platform", "Android", "version", Build.VERSION.RELEASE), reply.get(1));
    }

    @Test
    public void thisPartysKey() {
        Map<?, ?> key = (Map<?, ?>) data("cmpKeygen", "info", "{\"node\":\"a\"}");
        String mnemonic = (String) key.get("mnemonic");
        assertEquals(12, mnemonic.split(" ").length);
        assertTrue(MnemonicUtils.validateMnemonic(mnemonic));
        assertEquals(Numeric.toHexStringNoPrefix(MnemonicUtils.generateSeed(mnemonic, "")), key.get("seed"));
        assertTrue(((String) key.get("")).startsWith("cmp:"));
        assertEquals(Numeric.toHexStringNoPrefix(point((String) key.get("public")).getEncoded(true)), key.get("public"));
        assertEquals(point((String) key.get("public")), Sign.publicPointFromPrivate(Numeric.toBigInt((String) key.get("key"))));

        assertEquals(key.get("key"), field("getPrivate", "privateKey"));
        assertEquals(key.get("public"), field("partyPublic", "publicHex"));
        assertEquals(mnemonic, field("getSeed", "mnemonic"));
        // The hidden keys of getPublic leave one entry: the y coordinate.
        assertEquals(hex32(point((String) key.get("public")).normalize().getAffineYCoord().toBigInteger()), field("getPublic", ""));

        Map<?, ?> empty = call("cmpKeygen", "info", "");
        assertEquals(1, empty.get("code"));
        assertEquals("info is empty", ((Map<?, ?>) empty.get("error")).get("description"));
        assertEquals(1, call("cmpKeygen", "info", "not json").get("code"));
        assertEquals(key.get("key"), field("getPrivate", "privateKey"));
    }

    @Test
    public void keyRoundFlagsAndSum() {
        data("cmpKeygen", "info", "{\"node\":\"a\"}");
        String own = (String) field("partyPublic", "publicHex");
        data("roundStart", "requestId", "r1", "proxyNode", "a", "nodes", "a,b,c");
        assertEquals(false, field("isAllPublicDone", "status"));
        String coordinate = hex32(BigInteger.valueOf(7));
        data("setPublickKey", "node", "b", "", coordinate);
        data("setPublickKey", "node", "x", "", coordinate);
        assertEquals(false, field("isAllPublicDone", "status"));
        data("setPublickKey", "node", "c", "", coordinate);
        assertEquals(true, field("isAllPublicDone", "status"));
        // The hidden keys hand the same value on as x and y.
        ECPoint other = Sign.CURVE_PARAMS.getCurve().createPoint(BigInteger.valueOf(7), BigInteger.valueOf(7));
        assertEquals(Numeric.toHexStringNoPrefix(point(own).add(other).add(other).normalize().getEncoded(true)),
                field("combinePublic", "publicKey"));
        assertEquals(1, call("setPublickKey", "node", "", "", coordinate).get("code"));
        data("roundDone");
        data("roundStart", "requestId", "r2", "proxyNode", "a", "nodes", "a,b");
        assertEquals(false, field("isAllPublicDone", "status"));
    }

    @Test
    public void seedAndBip44Keys() {
        Map<?, ?> recovered = (Map<?, ?>) data("recoverSeed", "mnemonic", ABANDON, "version", "v1", "partyLen", 3);
        assertEquals(ABANDON_SEED, recovered.get("seed"));
        Map<?, ?> badChecksum = (Map<?, ?>) call("recoverSeed", "mnemonic", ABANDON.replace("about", "abandon"), "version", "v1", "partyLen", 3).get("data");
        assertEquals("", badChecksum.get("seed"));
        assertEquals("", badChecksum.get("key"));

        Map<?, ?> master = (Map<?, ?>) data("getMasterKey", "seed", "000102030405060708090a0b0c0d0e0f", "version", "v1", "partyLen", 3);
        assertEquals("e8f32e723decf4051aefac8e2c93c9c5b214313817cdb01a1494b917c8436b35", master.get("key"));
        assertEquals("0339a36013301597daef41fbe593a02cc513d0b55527ec2df1050e2e8ff49c85c2", master.get("publicKey"));

        Map<?, ?> child = (Map<?, ?>) data("recoverChildKey", "seed", ABANDON_SEED, "version", "v1", "", "0", "isEddsa", "0",
                "partyLen", 3, "accountIdx", 0, "addressIdx", 0, "coin", 60, "keyType", 0);
        assertEquals("1ab42cc412b618bdea3a599e3c9bae199ebf030895b039e9db1e30dafb12b727", child.get("key"));
        Map<?, ?> byIndex = (Map<?, ?>) data("randomChildKeyByAddrIdx", "seed", ABANDON_SEED, "version", "v1",
                "partyLen", 3, "accountIdx", 1, "coin", 60, "addrIdx", 5);
        Map<?, ?> random = (Map<?, ?>) data("randomChildKey", "seed", ABANDON_SEED, "version", "v1", "partyLen", 3, "accountIdx", 1, "coin", 60);
        for (Map<?, ?> picked : Arrays.asList(byIndex, random)) {
            Map<?, ?> again = (Map<?, ?>) data("recoverChildKey", "seed", ABANDON_SEED, "version", "v1", "", "0", "isEddsa", "0",
                    "partyLen", 3, "accountIdx", 1, "addressIdx", picked.get("addressIndex"), "coin", 60, "keyType", 0);
            assertEquals(picked.get("key"), again.get("key"));
            assertEquals(picked.get("public"), again.get("public"));
        }
        assertNotEquals(byIndex.get("key"), child.get("key"));
        assertEquals(1, call("getMasterKey", "seed", "", "version", "v1", "partyLen", 3).get("code"));
    }

    @Test
    public void localSigning() {
        String d = "9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60";
        String publicKey = (String) data("eddsaPublic", "", d);
        assertEquals("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a", publicKey);
        // The hidden keys sign d itself; only s is left in the answer.
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(Numeric.hexStringToByteArray(d)));
        byte[] message = Numeric.hexStringToByteArray(d);
        signer.update(message, 0, message.length);
        byte[] expected = signer.generateSignature();
        assertEquals(Numeric.toHexStringNoPrefix(Arrays.copyOfRange(expected, 32, 64)), field("eddsaSign", "", "", d));

        Signature signature = new AppKeyMpc().eddsaSign(d, HASH);
        Ed25519Signer verifier = new Ed25519Signer();
        verifier.init(false, new Ed25519PrivateKeyParameters(Numeric.hexStringToByteArray(d)).generatePublicKey());
        byte[] hash = Numeric.hexStringToByteArray(HASH);
        verifier.update(hash, 0, hash.length);
        assertTrue(verifier.verifySignature(Numeric.hexStringToByteArray(signature.getR() + signature.getS())));
        assertEquals(1, call("eddsaPublic", "", "").get("code"));

        String key = hex32(BigInteger.valueOf(123456789));
        String pub = Numeric.toHexStringNoPrefix(Sign.publicPointFromPrivate(BigInteger.valueOf(123456789)).getEncoded(true));
        Signature ecdsa = new AppKeyMpc().ecdsaSign(key, HASH);
        assertTrue(new AppSignMpc().verifySign(pub, HASH, ecdsa.getR(), ecdsa.getS()));
        assertFalse(new AppSignMpc().verifySign(pub, HASH, ecdsa.getR(), hex32(Numeric.toBigInt(ecdsa.getS()).add(BigInteger.ONE))));
        assertFalse(new AppSignMpc().verifySign(pub, HASH.replace('a', 'b'), ecdsa.getR(), ecdsa.getS()));
        assertEquals(false, field("verifySign", "status", "public", pub, "", HASH));
    }

    @Test
    public void ecdsaSigningRound() {
        String sk = (String) data("generatePaillierSk");
        JsonObject primes = json(sk);
        BigInteger n = new BigInteger(primes.get("p").getAsString(), 16).multiply(new BigInteger(primes.get("q").getAsString(), 16));
        assertEquals(n.toString(16), data("getPaillierN"));
        assertEquals(1, call("setPaillierSk", "paillierSk", "{\"p\":\"4\",\"q\":\"9\"}").get("code"));
        assertEquals(0, call("setPaillierSk", "paillierSk", sk).get("code"));

        data("signRoundStart", "requestId", "s1", "proxyNode", "a", "nodes", "a,b", "toBeSigned", HASH, "verify", 1);
        String k = (String) data("getK", "", n.toString(16), "node", "b");
        assertTrue(new BigInteger(k, 16).compareTo(n.multiply(n)) < 0);
        assertEquals(false, field("isAllKDone", "status"));
        JsonObject dk = json(data("getDKAndYK", "", "05", "info", k, "node", "b"));
        assertEquals(new BigInteger(k, 16).modPow(BigInteger.valueOf(5), n.multiply(n)).toString(16), dk.get("dk").getAsString());
        assertEquals(true, field("isAllKDone", "status"));
        assertEquals(false, field("isAllKSwap", "status"));
        data("setDkAndYk", "info", dk.toString(), "node", "b");
        assertEquals(true, field("isAllKSwap", "status"));

        String ownX = (String) field("getRn", "");
        assertEquals(false, field("isAllRnDone", "status"));
        String other = hex32(BigInteger.valueOf(11));
        data("setRn", "", other, "node", "b");
        assertEquals(true, field("isAllRnDone", "status"));
        assertEquals(64, ((String) field("getR", "")).length());

        BigInteger ownS = Numeric.toBigInt((String) field("getSign", "", "", ownX));
        assertEquals(false, field("isAllSDone", "status"));
        BigInteger partial = Sign.CURVE_PARAMS.getN().subtract(BigInteger.ONE);
        data("setS", "", hex32(partial), "node", "b");
        assertEquals(true, field("isAllSDone", "status"));
        assertEquals(hex32(ownS.add(partial).mod(Sign.CURVE_PARAMS.getN())), field("combineS", ""));
        data("signRoundDone");
        data("signRoundStart", "requestId", "s2", "proxyNode", "a", "nodes", "a,b", "toBeSigned", HASH, "verify", 1);
        assertEquals(false, field("isAllSDone", "status"));

        Map<?, ?> key = (Map<?, ?>) data("cmpKeygen", "info", "{\"node\":\"a\"}");
        Map<?, ?> signed = (Map<?, ?>) data("", "signInfo", "{\"hash\":\"" + HASH + "\",\"txid\":\"t1\",\"requestId\":\"q1\"}", "keyInfo", key.get(""));
        String rs = (String) signed.get("sign");
        assertEquals("t1", signed.get("txid"));
        assertEquals(HASH, signed.get("hexRawHash"));
        assertTrue(new AppSignMpc().verifySign((String) key.get("public"), HASH, rs.substring(0, 64), rs.substring(64)));
        assertEquals(1, call("", "signInfo", "{\"hash\":\"" + HASH + "\"}", "keyInfo", "not a key").get("code"));
    }

    @Test
    public void eddsaSigningRound() {
        data("eddsaSignRoundStart", "requestId", "e1", "proxyNode", "a", "nodes", "a,b", "toBeSigned", HASH, "verify", 1);
        data("setCombinePublics", "publicKey", "d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a");
        String gk = (String) data("getGk");
        assertEquals(Numeric.toHexStringNoPrefix(Hash.sha256(Numeric.hexStringToByteArray(gk))), data("getGkHash"));

        String otherGk = "3d4017c3e843895a92b70aa74d1b7ebc9c982ccf2ec4968cc0cd55f12af4660c";
        assertEquals(false, data("isGkHashDone"));
        data("setGkHash", "info", Numeric.toHexStringNoPrefix(Hash.sha256(Numeric.hexStringToByteArray(otherGk))), "from", "b");
        assertEquals(true, data("isGkHashDone"));
        assertEquals(1, call("setGk", "info", gk, "from", "b").get("code"));
        assertEquals(0, call("setGk", "info", otherGk, "from", "b").get("code"));

        JsonObject signAndR = json(data("getSignAndR", "", "05"));
        assertEquals(gk, signAndR.get("r").getAsString());
        assertEquals(64, signAndR.get("s").getAsString().length());
        data("eddsaSignRoundDone");
        data("eddsaSignRoundStart", "requestId", "e2", "proxyNode", "a", "nodes", "a,b", "toBeSigned", HASH, "verify", 1);
        assertEquals(false, data("isGkHashDone"));
    }

    @Test
    public void resharing() {
        Map<?, ?> key = (Map<?, ?>) data("cmpKeygen", "info", "{\"node\":\"a\"}");
        String nodes = "{\"node\":\"a\",\"nodes\":[\"a\",\"b\"]}";
        Map<?, ?> split = (Map<?, ?>) data("cmpResharing", "info", nodes);
        String otherShare = json(split.get("info")).getAsJsonObject("shares").get("b").getAsString();
        JsonObject signed = new JsonObject();
        signed.addProperty("info", (String) split.get("info"));
        signed.addProperty("ecdsaSign", (String) split.get(""));
        assertEquals(true, data("verifyResharingKey", "keyInfo", key.get(""), "", signed.toString()));
        signed.addProperty("info", "{}");
        assertEquals(false, data("verifyResharingKey", "keyInfo", key.get(""), "", signed.toString()));
        assertEquals(1, call("cmpResharing", "info", "{\"node\":\"z\",\"nodes\":[\"a\",\"b\"]}").get("code"));

        data("resharingRoundStart", "requestId", "x1", "info", nodes, "mnemonic", split.get("mnemonic"), "version", "v1");
        String ownShare = (String) data("resharingGetShare");
        assertEquals(Numeric.toHexStringNoPrefix(Hash.sha256(ownShare.getBytes(StandardCharsets.UTF_8))), data("resharingGetCmt"));
        String shareB = Numeric.toHexStringNoPrefix(MnemonicUtils.generateEntropy(otherShare));
        data("resharingSetCmt", "node", "b", "info", Numeric.toHexStringNoPrefix(Hash.sha256(shareB.getBytes(StandardCharsets.UTF_8))));
        assertEquals(1, call("resharingSetShare", "node", "b", "info", ownShare).get("code"));
        data("resharingSetShare", "node", "b", "info", shareB);
        Map<?, ?> rebuilt = (Map<?, ?>) data("resharingGetMnemonic", "", "label");
        assertEquals(key.get("mnemonic"), rebuilt.get("mnemonic"));
        assertEquals("label", rebuilt.get("info"));
        data("resharingRoundDone");
        assertEquals("", data("resharingGetShare"));
    }

    @Test
    public void rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        String data = Base64.getEncoder().encodeToString(cipher.doFinal("secret share".getBytes(StandardCharsets.UTF_8)));
        assertEquals("secret share", data("rsaPrivateDecrypt", "data", data, "privateKey", pem));
        assertEquals(1, call("rsaPrivateDecrypt", "data", data, "privateKey", "not a key").get("code"));
        assertEquals("RSA_SIGN_ERROR", Start.invoke(dart, "flutter_topvalue", "rsaSignPSS", args("message", "m", "privateKey", pem)).get(1));
    }

    @Test
    public void emptyAndUnknownMethods() {
        assertEquals(Arrays.asList("success", null), Start.invoke(dart, "flutter_topvalue", "debugMode", true));
        assertEquals(Arrays.asList("success", null), Start.invoke(dart, "flutter_topvalue", "secureGet", null));
        assertEquals(Arrays.asList("success", null), Start.invoke(dart, "flutter_topvalue", "securePut", null));
        assertEquals(Arrays.asList("notImplemented"), Start.invoke(dart, "flutter_topvalue", "unknown", null));
    }
}
