// Stand-in for the Go side of applib (the maker's native libgojni, which can't be had): Robolectric
// shadows of applib's struct classes. Each object keeps its fields here, in place of the Go object
// its refnum names. Registered in robolectric.properties (instrumentedPackages=applib).
package applibgo;

import applib.Bip44Secret;
import applib.Point;
import applib.ResharingResult;
import applib.Rn;
import applib.Secret;
import applib.SignResult;
import applib.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the fields of applib's struct objects on the Java side: each shadow holds its values in
 * its own instance fields, which start as empty strings or zero, and its getters and setters only
 * read and write those fields. Every __New here, and those in the GoKeys and GoRounds shadows,
 * takes its number from one shared counter. That counter starts at 1 and only rises, so no two
 * objects in a process get the same refnum.
 */
public final class GoStructs {
    private static final AtomicInteger REFNUMS = new AtomicInteger(1);

    private GoStructs() {
    }

    static int newRefnum() {
        return REFNUMS.getAndIncrement();
    }

    @Implements(value = Point.class, isInAndroidSdk = false)
    public static class ShadowPoint {
        private String x = "";
        private String y = "";

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getX() { return x; }
        @Implementation protected void setX(String value) { x = value; }
        @Implementation protected String getY() { return y; }
        @Implementation protected void setY(String value) { y = value; }
    }

    @Implements(value = Rn.class, isInAndroidSdk = false)
    public static class ShadowRn {
        private String x = "";
        private String y = "";
        private String z = "";

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getX() { return x; }
        @Implementation protected void setX(String value) { x = value; }
        @Implementation protected String getY() { return y; }
        @Implementation protected void setY(String value) { y = value; }
        @Implementation protected String getZ() { return z; }
        @Implementation protected void setZ(String value) { z = value; }
    }

    @Implements(value = Signature.class, isInAndroidSdk = false)
    public static class ShadowSignature {
        private String r = "";
        private String s = "";

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getR() { return r; }
        @Implementation protected void setR(String value) { r = value; }
        @Implementation protected String getS() { return s; }
        @Implementation protected void setS(String value) { s = value; }
    }

    @Implements(value = Secret.class, isInAndroidSdk = false)
    public static class ShadowSecret {
        private String mnemonic = "";
        private String seed = "";
        private String key = "";
        private String publicKey = "";
        private String cmp = "";

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getMnemonic() { return mnemonic; }
        @Implementation protected void setMnemonic(String value) { mnemonic = value; }
        @Implementation protected String getSeed() { return seed; }
        @Implementation protected void setSeed(String value) { seed = value; }
        @Implementation protected String getKey() { return key; }
        @Implementation protected void setKey(String value) { key = value; }
        @Implementation protected String getPublicKey() { return publicKey; }
        @Implementation protected void setPublicKey(String value) { publicKey = value; }
        @Implementation protected String getCmp() { return cmp; }
        @Implementation protected void setCmp(String value) { cmp = value; }
    }

    @Implements(value = Bip44Secret.class, isInAndroidSdk = false)
    public static class ShadowBip44Secret {
        private String seed = "";
        private String key = "";
        private String publicKey = "";
        private long accountIndex;
        private long addressIndex;
        private long coin;

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getSeed() { return seed; }
        @Implementation protected void setSeed(String value) { seed = value; }
        @Implementation protected String getKey() { return key; }
        @Implementation protected void setKey(String value) { key = value; }
        @Implementation protected String getPublicKey() { return publicKey; }
        @Implementation protected void setPublicKey(String value) { publicKey = value; }
        @Implementation protected long getAccountIndex() { return accountIndex; }
        @Implementation protected void setAccountIndex(long value) { accountIndex = value; }
        @Implementation protected long getAddressIndex() { return addressIndex; }
        @Implementation protected void setAddressIndex(long value) { addressIndex = value; }
        @Implementation protected long getCoin() { return coin; }
        @Implementation protected void setCoin(long value) { coin = value; }
    }

    @Implements(value = SignResult.class, isInAndroidSdk = false)
    public static class ShadowSignResult {
        private String sign = "";
        private String txid = "";
        private String requestId = "";
        private String timeOut = "";
        private String hexRawHash = "";
        private String cmp = "";

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getSign() { return sign; }
        @Implementation protected void setSign(String value) { sign = value; }
        @Implementation protected String getTxid() { return txid; }
        @Implementation protected void setTxid(String value) { txid = value; }
        @Implementation protected String getRequestId() { return requestId; }
        @Implementation protected void setRequestId(String value) { requestId = value; }
        @Implementation protected String getTimeOut() { return timeOut; }
        @Implementation protected void setTimeOut(String value) { timeOut = value; }
        @Implementation protected String getHexRawHash() { return hexRawHash; }
        @Implementation protected void setHexRawHash(String value) { hexRawHash = value; }
        @Implementation protected String getCmp() { return cmp; }
        @Implementation protected void setCmp(String value) { cmp = value; }
    }

    @Implements(value = ResharingResult.class, isInAndroidSdk = false)
    public static class ShadowResharingResult {
        private String mnemonic = "";
        private String info = "";
        private String ecdsaSign = "";

        @Implementation protected static int __New() { return newRefnum(); }
        @Implementation protected String getMnemonic() { return mnemonic; }
        @Implementation protected void setMnemonic(String value) { mnemonic = value; }
        @Implementation protected String getInfo() { return info; }
        @Implementation protected void setInfo(String value) { info = value; }
        @Implementation protected String getEcdsaSign() { return ecdsaSign; }
        @Implementation protected void setEcdsaSign(String value) { ecdsaSign = value; }
    }
}
