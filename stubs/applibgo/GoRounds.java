// Stand-in for the Go side of applib (the maker's native libgojni, which can't be had): Robolectric
// shadows of the signing and resharing rounds. The threshold protocol is a plain stand-in: each
// getter returns this party's message, computed from its secrets, the round's nonce and the
// arguments; each setter records a node's value; each is*Done flag is true exactly when every other
// listed node has recorded it. Formats beyond those in GoKeys:
// - Paillier secret keys are JSON {"p", "q"} (hex primes); n and ciphertexts are hex.
// - getK(pn, node) is this party's nonce k encrypted under the node's Paillier n; getDKAndYK(d,
//   info, node) records the node's K (info) and answers JSON {"dk": K^d, "yk": K^k} mod n^2.
// - Rn is this party's R = k*G (x, y) with z = SHA-256 of x||y; getSign(x) is k*(e + x) mod the
//   curve order, e being the hash toBeSigned.
// - EdDSA: Gk is the Ed25519 public key of this party's 32-byte nonce, its hash the SHA-256 of Gk;
//   getSignAndR(d) is JSON {"r": Gk, "s": (SHA-256(nonce) + SHA-256(Gk||A||M)*d) mod L}.
// - Resharing roundStart info: JSON {"node", "nodes"}; this party's share is its mnemonic's entropy
//   (hex), its commitment the SHA-256 of that hex. getMnemonic XORs its share with the recorded
//   ones; ecdsaSign is r||s of SHA-256(value) by the rebuilt mnemonic's master key.
//   verifyResharingKey(cmp, value) reads value as JSON {"info", "ecdsaSign"} and checks that the
//   cmp key signed info, as cmpResharing does.
// - rsaPrivateDecrypt: base64 data, a PEM RSA private key (PKCS#1 or PKCS#8), PKCS#1 v1.5 padding.
package applibgo;

import static applibgo.GoKeys.bytes;
import static applibgo.GoKeys.hex;
import static applibgo.GoKeys.hex32;
import static applibgo.GoKeys.point;

import applib.AppEddsaSignMpc;
import applib.AppResharingMpc;
import applib.AppSignMpc;
import applib.Point;
import applib.ResharingResult;
import applib.Rn;

import com.google.gson.JsonObject;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.web3j.crypto.Hash;
import org.web3j.utils.Numeric;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import javax.crypto.Cipher;

public final class GoRounds {
    private GoRounds() {
    }

    @Implements(value = AppSignMpc.class, isInAndroidSdk = false)
    public static class ShadowAppSignMpc {
        private static final GoKeys.Round ROUND = new GoKeys.Round();
        private static BigInteger p;
        private static BigInteger q;
        private static String toBeSigned = "";
        private static BigInteger ownS;

        @Implementation protected static int __New() { return GoStructs.newRefnum(); }

        @Implementation
        protected String generatePaillierSk() {
            BigInteger first = BigInteger.probablePrime(1024, GoKeys.RANDOM);
            BigInteger second;
            do {
                second = BigInteger.probablePrime(1024, GoKeys.RANDOM);
            } while (second.equals(first));
            p = first;
            q = second;
            JsonObject sk = new JsonObject();
            sk.addProperty("p", p.toString(16));
            sk.addProperty("q", q.toString(16));
            return sk.toString();
        }

        @Implementation
        protected void setPaillierSk(String sk) throws Exception {
            JsonObject key = GoKeys.json(sk, "paillierSk");
            BigInteger first = new BigInteger(key.get("p").getAsString(), 16);
            BigInteger second = new BigInteger(key.get("q").getAsString(), 16);
            if (!first.isProbablePrime(64) || !second.isProbablePrime(64) || first.equals(second)) {
                throw new IllegalArgumentException("paillierSk needs two distinct primes");
            }
            p = first;
            q = second;
        }

        @Implementation
        protected String getPaillierN() {
            return p == null ? "" : p.multiply(q).toString(16);
        }

        @Implementation
        protected void roundStart(String requestId, String proxyNode, String nodes, String toBeSigned, long verify) {
            ROUND.start(requestId, proxyNode, GoKeys.nodes(nodes));
            ShadowAppSignMpc.toBeSigned = toBeSigned;
            ownS = null;
        }

        @Implementation
        protected void roundDone() {
            ROUND.start("", "", new ArrayList<>());
            ownS = null;
        }

        /** This party's nonce under the node's Paillier n: (n+1)^k * r^n mod n^2. */
        @Implementation
        protected String getK(String pn, String node) {
            BigInteger n = new BigInteger(pn, 16);
            BigInteger n2 = n.multiply(n);
            BigInteger r = new BigInteger(n.bitLength() - 1, GoKeys.RANDOM).add(BigInteger.ONE);
            return n.add(BigInteger.ONE).modPow(ROUND.nonce, n2).multiply(r.modPow(n, n2)).mod(n2).toString(16);
        }

        @Implementation
        protected String getDKAndYK(String d, String info, String node) {
            ROUND.record("K", node, info);
            BigInteger n2 = p.multiply(q).pow(2);
            BigInteger k = new BigInteger(info, 16);
            JsonObject answer = new JsonObject();
            answer.addProperty("dk", k.modPow(Numeric.toBigInt(d), n2).toString(16));
            answer.addProperty("yk", k.modPow(ROUND.nonce, n2).toString(16));
            return answer.toString();
        }

        @Implementation
        protected void setDkAndYk(String info, String node) {
            ROUND.record("swap", node, info);
        }

        @Implementation protected boolean isAllKDone() { return ROUND.done("K"); }

        @Implementation protected boolean isAllKSwap() { return ROUND.done("swap"); }

        @Implementation
        protected Rn getRn() {
            Point r = point(GoKeys.publicPoint(ROUND.nonce));
            Rn rn = new Rn();
            rn.setX(r.getX());
            rn.setY(r.getY());
            rn.setZ(hex(GoKeys.sha256(rn.getX() + rn.getY())));
            return rn;
        }

        @Implementation
        protected void setRn(String x, String y, String z, String node) {
            ROUND.record("Rn", node, point(x, y));
        }

        @Implementation protected boolean isAllRnDone() { return ROUND.done("Rn"); }

        /** The EC sum of the recorded R points and this party's own. */
        @Implementation
        protected Point getR() {
            return point(GoKeys.sum(GoKeys.publicPoint(ROUND.nonce), ROUND.values("Rn").values()));
        }

        @Implementation
        protected String getSign(String x) {
            BigInteger e = Numeric.toBigInt(toBeSigned);
            ownS = ROUND.nonce.multiply(e.add(Numeric.toBigInt(x))).mod(GoKeys.N);
            return hex32(ownS);
        }

        @Implementation
        protected void setS(String s, String node) {
            ROUND.record("S", node, Numeric.toBigInt(s));
        }

        @Implementation protected boolean isAllSDone() { return ROUND.done("S"); }

        /** The sum of this party's partial s and the recorded ones, mod the curve order. */
        @Implementation
        protected String combineS() {
            if (ownS == null && ROUND.values("S").isEmpty()) {
                return "";
            }
            BigInteger total = ownS == null ? BigInteger.ZERO : ownS;
            for (Object s : ROUND.values("S").values()) {
                total = total.add((BigInteger) s);
            }
            return hex32(total.mod(GoKeys.N));
        }

        @Implementation
        protected boolean verifySign(String publicKey, String h, String r, String s) {
            try {
                return GoKeys.ecdsaValid(point(publicKey), bytes(h), Numeric.toBigInt(r), Numeric.toBigInt(s));
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    @Implements(value = AppEddsaSignMpc.class, isInAndroidSdk = false)
    public static class ShadowAppEddsaSignMpc {
        private static final BigInteger L = BigInteger.ONE.shiftLeft(252)
                .add(new BigInteger("27742317777372353535851937790883648493"));
        private static final GoKeys.Round ROUND = new GoKeys.Round();
        private static byte[] nonce = new byte[32];
        private static String toBeSigned = "";
        private static String combinedPublic = "";

        @Implementation protected static int __New() { return GoStructs.newRefnum(); }

        @Implementation
        protected void roundStart(String requestId, String proxyNode, String nodes, String toBeSigned, long verify) {
            ROUND.start(requestId, proxyNode, GoKeys.nodes(nodes));
            GoKeys.RANDOM.nextBytes(nonce);
            ShadowAppEddsaSignMpc.toBeSigned = toBeSigned;
        }

        @Implementation
        protected void roundDone() {
            ROUND.start("", "", new ArrayList<>());
        }

        @Implementation
        protected void setCombinePublics(String publicKey) {
            combinedPublic = publicKey;
        }

        @Implementation
        protected String getGk() {
            return hex(new Ed25519PrivateKeyParameters(nonce).generatePublicKey().getEncoded());
        }

        @Implementation
        protected String getGkHash() {
            return hex(Hash.sha256(bytes(getGk())));
        }

        @Implementation
        protected void setGkHash(String info, String from) {
            ROUND.record("GkHash", from, info);
        }

        @Implementation protected boolean isGkHashDone() { return ROUND.done("GkHash"); }

        /** Records a node's Gk once it matches the hash that node recorded before. */
        @Implementation
        protected void setGk(String info, String from) {
            if (!hex(Hash.sha256(bytes(info))).equals(ROUND.values("GkHash").get(from))) {
                throw new IllegalArgumentException("Gk of " + from + " does not match its hash");
            }
            ROUND.record("Gk", from, info);
        }

        @Implementation protected boolean isGkDone() { return ROUND.done("Gk"); }

        @Implementation
        protected String getSignAndR(String d) {
            String gk = getGk();
            BigInteger h = Numeric.toBigInt(GoKeys.sha256(gk + combinedPublic + toBeSigned));
            BigInteger s = Numeric.toBigInt(Hash.sha256(nonce)).add(h.multiply(Numeric.toBigInt(d))).mod(L);
            JsonObject answer = new JsonObject();
            answer.addProperty("r", gk);
            answer.addProperty("s", hex32(s));
            return answer.toString();
        }
    }

    @Implements(value = AppResharingMpc.class, isInAndroidSdk = false)
    public static class ShadowAppResharingMpc {
        private static final GoKeys.Round ROUND = new GoKeys.Round();
        private static String share = "";

        @Implementation protected static int __New() { return GoStructs.newRefnum(); }

        @Implementation
        protected void roundStart(String requestId, String info, String mnemonic, String version) throws Exception {
            JsonObject request = GoKeys.json(info, "info");
            share = hex(GoKeys.entropy(mnemonic));
            ROUND.start(requestId, request.get("node").getAsString(), GoKeys.nodes(request));
        }

        @Implementation
        protected void roundDone() {
            ROUND.start("", "", new ArrayList<>());
            share = "";
        }

        @Implementation protected String getCmt() { return hex(GoKeys.sha256(share)); }

        @Implementation
        protected void setCmt(String node, String info) {
            ROUND.record("Cmt", node, info);
        }

        @Implementation protected boolean isCmtDone() { return ROUND.done("Cmt"); }

        @Implementation protected String getShare() { return share; }

        /** Records a node's share once it matches the commitment that node recorded before. */
        @Implementation
        protected void setShare(String node, String info) {
            if (!hex(GoKeys.sha256(info)).equals(ROUND.values("Cmt").get(node))) {
                throw new IllegalArgumentException("share of " + node + " does not match its commitment");
            }
            ROUND.record("Share", node, info);
        }

        @Implementation protected boolean isDmtDone() { return ROUND.done("Share"); }

        @Implementation
        protected ResharingResult getMnemonic(String value) {
            byte[] entropy = bytes(share);
            for (Object other : ROUND.values("Share").values()) {
                GoKeys.xor(entropy, bytes((String) other));
            }
            ResharingResult result = new ResharingResult();
            result.setMnemonic(GoKeys.mnemonic(entropy));
            result.setInfo(value);
            String[] rs = GoKeys.ecdsa(Numeric.toBigInt(GoKeys.secret(result.getMnemonic(), "").getKey()), GoKeys.sha256(value));
            result.setEcdsaSign(rs[0] + rs[1]);
            return result;
        }

        @Implementation
        protected boolean verifyResharingKey(String keyInfo, String value) throws Exception {
            ECPoint publicKey = point(GoKeys.secret(GoKeys.cmpMnemonic(keyInfo), "").getPublicKey());
            JsonObject signed = GoKeys.json(value, "value");
            String rs = signed.get("ecdsaSign").getAsString();
            return rs.length() == 128 && GoKeys.ecdsaValid(publicKey, GoKeys.sha256(signed.get("info").getAsString()),
                    Numeric.toBigInt(rs.substring(0, 64)), Numeric.toBigInt(rs.substring(64)));
        }

        @Implementation
        protected String rsaPrivateDecrypt(String data, String privateKey) throws Exception {
            Object pem = new PEMParser(new StringReader(privateKey)).readObject();
            PrivateKeyInfo info = pem instanceof PEMKeyPair ? ((PEMKeyPair) pem).getPrivateKeyInfo() : (PrivateKeyInfo) pem;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, new JcaPEMKeyConverter().getPrivateKey(info));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        }
    }
}
