// Stand-in for the Go side of applib (the maker's native libgojni, which can't be had): the
// Robolectric shadow of AppKeyMpc, and the primitives the other shadows share. Real primitives come
// from web3j (BIP39, BIP32, secp256k1 ECDSA with RFC 6979) and BouncyCastle (Ed25519); the threshold
// protocol itself is a plain stand-in. The plugin makes a new AppKeyMpc for every call, so the state
// here is global to the process.
//
// Formats it reads:
// - cmpKeygen info: a JSON object; "node" names this party. The cmp it gives is
//   Applib.CMP_KEY_PREFIX + the hex of the JSON {"node", "mnemonic"}, which cmpSign and
//   cmpResharing read back.
// - node lists (roundStart's nodes): node names separated by commas; proxyNode is this party, and
//   each is*Done flag waits for every other listed node.
// - keys are hex: secp256k1 private keys as 32 bytes, public keys as SEC1 (compressed or not),
//   Point x/y as 32 bytes each; ECDSA r and s as 32 bytes each; Ed25519 keys are 32-byte seeds.
// - cmpSign signInfo: a JSON object with "hash" (32 bytes hex) and the optional strings "txid",
//   "requestId" and "timeOut". SignResult.sign is r||s.
// - cmpResharing info: a JSON object with "node" (this party) and "nodes" (a list that holds it).
// - BIP44 keys are m/44'/coin'/account'/0/index.
package applibgo;

import applib.AppKeyMpc;
import applib.Applib;
import applib.Bip44Secret;
import applib.Point;
import applib.ResharingResult;
import applib.Secret;
import applib.SignResult;
import applib.Signature;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.ECDSASignature;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(value = AppKeyMpc.class, isInAndroidSdk = false)
public class GoKeys {
    static final SecureRandom RANDOM = new SecureRandom();
    static final ECDomainParameters CURVE = new ECDomainParameters(org.web3j.crypto.Sign.CURVE_PARAMS.getCurve(),
            org.web3j.crypto.Sign.CURVE_PARAMS.getG(), org.web3j.crypto.Sign.CURVE_PARAMS.getN());
    static final BigInteger N = CURVE.getN();

    private static Secret current;
    private static final Round ROUND = new Round();

    /** One round's listed nodes, nonce and the values each other node recorded. */
    static final class Round {
        String requestId = "";
        String self = "";
        List<String> others = new ArrayList<>();
        BigInteger nonce = BigInteger.ZERO;
        final Map<String, Map<String, Object>> recorded = new LinkedHashMap<>();

        void start(String requestId, String self, List<String> nodes) {
            this.requestId = requestId;
            this.self = self;
            others = new ArrayList<>(nodes);
            others.remove(self);
            nonce = randomScalar();
            recorded.clear();
        }

        void record(String what, String node, Object value) {
            if (others.contains(node)) {
                recorded.computeIfAbsent(what, k -> new LinkedHashMap<>()).put(node, value);
            }
        }

        Map<String, Object> values(String what) {
            return recorded.getOrDefault(what, new LinkedHashMap<>());
        }

        boolean done(String what) {
            return values(what).keySet().containsAll(others);
        }
    }

    static List<String> nodes(String list) {
        List<String> nodes = new ArrayList<>();
        for (String node : list.split(",")) {
            if (!node.trim().isEmpty()) {
                nodes.add(node.trim());
            }
        }
        return nodes;
    }

    /** The "nodes" list of a JSON request. */
    static List<String> nodes(JsonObject request) {
        List<String> nodes = new ArrayList<>();
        request.getAsJsonArray("nodes").forEach(node -> nodes.add(node.getAsString()));
        return nodes;
    }

    /** XORs part into into: splits a share off, or joins one back. */
    static void xor(byte[] into, byte[] part) {
        for (int i = 0; i < into.length; i++) {
            into[i] ^= part[i];
        }
    }

    static BigInteger randomScalar() {
        BigInteger k;
        do {
            k = new BigInteger(256, RANDOM);
        } while (k.signum() == 0 || k.compareTo(N) >= 0);
        return k;
    }

    static String hex(byte[] bytes) {
        return Numeric.toHexStringNoPrefix(bytes);
    }

    static String hex32(BigInteger value) {
        return Numeric.toHexStringNoPrefixZeroPadded(value, 64);
    }

    static byte[] bytes(String hex) {
        return Numeric.hexStringToByteArray(hex);
    }

    static byte[] sha256(String text) {
        return Hash.sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    static ECPoint point(String sec1Hex) {
        return CURVE.getCurve().decodePoint(bytes(sec1Hex));
    }

    static ECPoint point(String x, String y) {
        return CURVE.getCurve().createPoint(Numeric.toBigInt(x), Numeric.toBigInt(y));
    }

    /** An EC point as applib's Point: x and y hex. */
    static Point point(ECPoint ecPoint) {
        ECPoint normalized = ecPoint.normalize();
        Point point = new Point();
        point.setX(hex32(normalized.getAffineXCoord().toBigInteger()));
        point.setY(hex32(normalized.getAffineYCoord().toBigInteger()));
        return point;
    }

    static ECPoint publicPoint(BigInteger privateKey) {
        return org.web3j.crypto.Sign.publicPointFromPrivate(privateKey);
    }

    static ECPoint sum(ECPoint own, Iterable<Object> points) {
        ECPoint total = own;
        for (Object point : points) {
            total = total == null ? (ECPoint) point : total.add((ECPoint) point);
        }
        return total == null ? null : total.normalize();
    }

    /** secp256k1 ECDSA (RFC 6979, low s) of a 32-byte hash; r||s hex. */
    static String[] ecdsa(BigInteger privateKey, byte[] hash) {
        ECDSASignature signature = ECKeyPair.create(privateKey).sign(hash);
        return new String[] {hex32(signature.r), hex32(signature.s)};
    }

    static boolean ecdsaValid(ECPoint publicKey, byte[] hash, BigInteger r, BigInteger s) {
        ECDSASigner verifier = new ECDSASigner();
        verifier.init(false, new ECPublicKeyParameters(publicKey, CURVE));
        return verifier.verifySignature(hash, r, s);
    }

    static Bip32ECKeyPair master(String seedHex) {
        return Bip32ECKeyPair.generateKeyPair(bytes(seedHex));
    }

    static JsonObject json(String text, String what) throws Exception {
        if (text == null || text.isEmpty()) {
            throw new Exception(what + " is empty");
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Exception(what + " is unreadable: " + e.getMessage());
        }
    }

    /** The mnemonic inside a cmp key. */
    static String cmpMnemonic(String cmp) throws Exception {
        if (cmp == null || !cmp.startsWith(Applib.CMP_KEY_PREFIX)) {
            throw new Exception("not a cmp key");
        }
        String data = new String(bytes(cmp.substring(Applib.CMP_KEY_PREFIX.length())), StandardCharsets.UTF_8);
        return json(data, "cmp key").get("mnemonic").getAsString();
    }

    /** The secret of a mnemonic: seed, master key, its public key and cmp; empty when invalid. */
    static Secret secret(String mnemonic, String node) {
        Secret secret = new Secret();
        if (!MnemonicUtils.validateMnemonic(mnemonic)) {
            return secret;
        }
        String seed = hex(MnemonicUtils.generateSeed(mnemonic, ""));
        Bip32ECKeyPair master = master(seed);
        JsonObject data = new JsonObject();
        data.addProperty("node", node);
        data.addProperty("mnemonic", mnemonic);
        secret.setMnemonic(mnemonic);
        secret.setSeed(seed);
        secret.setKey(hex32(master.getPrivateKey()));
        secret.setPublicKey(hex(master.getPublicKeyPoint().getEncoded(true)));
        secret.setCmp(Applib.CMP_KEY_PREFIX + hex(data.toString().getBytes(StandardCharsets.UTF_8)));
        return secret;
    }

    static String mnemonic(byte[] entropy) {
        return MnemonicUtils.generateMnemonic(entropy);
    }

    static byte[] entropy(String mnemonic) {
        return MnemonicUtils.generateEntropy(mnemonic);
    }

    static BigInteger currentKey() {
        return current == null ? null : Numeric.toBigInt(current.getKey());
    }

    private static Bip44Secret bip44(String seed, long account, long coin, long index) {
        int hardened = Bip32ECKeyPair.HARDENED_BIT;
        return bip44(seed, Bip32ECKeyPair.deriveKeyPair(master(seed),
                new int[] {44 | hardened, (int) coin | hardened, (int) account | hardened, 0, (int) index}), account, coin, index);
    }

    private static Bip44Secret bip44(String seed, Bip32ECKeyPair key, long account, long coin, long index) {
        Bip44Secret secret = new Bip44Secret();
        secret.setSeed(seed);
        secret.setKey(hex32(key.getPrivateKey()));
        secret.setPublicKey(hex(key.getPublicKeyPoint().getEncoded(true)));
        secret.setAccountIndex(account);
        secret.setAddressIndex(index);
        secret.setCoin(coin);
        return secret;
    }

    @Implementation protected static int __New() { return GoStructs.newRefnum(); }

    @Implementation
    protected Secret cmpKeygen(String info) throws Exception {
        JsonObject request = json(info, "info");
        byte[] entropy = new byte[16];
        RANDOM.nextBytes(entropy);
        current = secret(mnemonic(entropy), request.has("node") ? request.get("node").getAsString() : "");
        return current;
    }

    @Implementation
    protected Secret recoverSeed(String mnemonic, long partyLen, String version) {
        Secret secret = secret(mnemonic, "");
        if (!secret.getKey().isEmpty()) {
            current = secret;
        }
        return secret;
    }

    @Implementation
    protected Secret getSeed() {
        return current == null ? new Secret() : current;
    }

    @Implementation
    protected String getPrivate() {
        return current == null ? "" : current.getKey();
    }

    @Implementation
    protected Point getPublic() {
        return current == null ? new Point() : point(point(current.getPublicKey()));
    }

    @Implementation
    protected String partyPublic() {
        return current == null ? "" : current.getPublicKey();
    }

    @Implementation
    protected void roundStart(String requestId, String proxyNode, String nodes) {
        ROUND.start(requestId, proxyNode, nodes(nodes));
    }

    @Implementation
    protected void setPublicKey(String node, String x, String y) {
        ROUND.record("public", node, point(x, y));
    }

    @Implementation
    protected boolean isAllPublicDone() {
        return ROUND.done("public");
    }

    /** The EC sum of the recorded points and this party's own public key. */
    @Implementation
    protected String combinePublic() {
        ECPoint total = sum(current == null ? null : point(current.getPublicKey()), ROUND.values("public").values());
        return total == null ? "" : hex(total.getEncoded(true));
    }

    @Implementation
    protected void roundDone() {
        ROUND.start("", "", new ArrayList<>());
    }

    @Implementation
    protected Bip44Secret getMasterKey(String seed, long partyLen, String version) {
        return bip44(seed, master(seed), 0, 0, 0);
    }

    @Implementation
    protected Bip44Secret randomChildKeyByAddrIdx(String seed, long partyLen, long account, long addrIdx, long coin, String version) {
        return bip44(seed, account, coin, addrIdx);
    }

    @Implementation
    protected Bip44Secret randomChildKey(String seed, long partyLen, long account, long coin, String version) {
        return bip44(seed, account, coin, RANDOM.nextInt(Integer.MAX_VALUE));
    }

    @Implementation
    protected Bip44Secret recoverChildKey(String seed, long partyLen, long account, long coin, long addressIdx,
            String version, long extra, String isEddsa, long keyType) {
        return bip44(seed, account, coin, addressIdx);
    }

    @Implementation
    protected Signature ecdsaSign(String d, String h) {
        String[] rs = ecdsa(Numeric.toBigInt(d), bytes(h));
        Signature signature = new Signature();
        signature.setR(rs[0]);
        signature.setS(rs[1]);
        return signature;
    }

    @Implementation
    protected String eddsaPublic(String d) {
        return hex(new Ed25519PrivateKeyParameters(bytes(d)).generatePublicKey().getEncoded());
    }

    @Implementation
    protected Signature eddsaSign(String d, String h) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(bytes(d)));
        byte[] message = bytes(h);
        signer.update(message, 0, message.length);
        byte[] rs = signer.generateSignature();
        Signature signature = new Signature();
        signature.setR(hex(Arrays.copyOfRange(rs, 0, 32)));
        signature.setS(hex(Arrays.copyOfRange(rs, 32, 64)));
        return signature;
    }

    @Implementation
    protected SignResult cmpSign(String signInfo, String keyInfo) throws Exception {
        JsonObject info = json(signInfo, "signInfo");
        String mnemonic = cmpMnemonic(keyInfo);
        if (!info.has("hash")) {
            throw new Exception("signInfo has no hash");
        }
        String hash = info.get("hash").getAsString();
        String[] rs = ecdsa(Numeric.toBigInt(secret(mnemonic, "").getKey()), bytes(hash));
        SignResult result = new SignResult();
        result.setSign(rs[0] + rs[1]);
        result.setHexRawHash(hash);
        result.setTxid(info.has("txid") ? info.get("txid").getAsString() : "");
        result.setRequestId(info.has("requestId") ? info.get("requestId").getAsString() : "");
        result.setTimeOut(info.has("timeOut") ? info.get("timeOut").getAsString() : "");
        result.setCmp(keyInfo);
        return result;
    }

    /**
     * Splits the current mnemonic's entropy among info's nodes (XOR, n of n): this party's share
     * comes back as a mnemonic, the others' in info as {"shares": {node: mnemonic}}, and ecdsaSign
     * is r||s of the SHA-256 of that info by the current key.
     */
    @Implementation
    protected ResharingResult cmpResharing(String info) throws Exception {
        JsonObject request = json(info, "info");
        if (current == null) {
            throw new Exception("no key");
        }
        List<String> nodes = nodes(request);
        String self = request.get("node").getAsString();
        if (!nodes.remove(self)) {
            throw new Exception("node is not among nodes");
        }
        byte[] own = entropy(current.getMnemonic());
        JsonObject shares = new JsonObject();
        for (String node : nodes) {
            byte[] share = new byte[own.length];
            RANDOM.nextBytes(share);
            xor(own, share);
            shares.addProperty(node, mnemonic(share));
        }
        JsonObject out = new JsonObject();
        out.add("shares", shares);
        ResharingResult result = new ResharingResult();
        result.setMnemonic(mnemonic(own));
        result.setInfo(out.toString());
        String[] rs = ecdsa(currentKey(), sha256(result.getInfo()));
        result.setEcdsaSign(rs[0] + rs[1]);
        return result;
    }
}
