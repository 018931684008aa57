/*
 * Holds an integer handle to a native object and sends every key operation to native methods; Java
 * keeps only the handle. Several methods return other proxies of this package (Point, Secret,
 * SignResult, ResharingResult, Signature, Bip44Secret), whose fields are then read through their
 * own native getters. The static block loads Applib first, so its native setup has run before any
 * method here is called.
 */
package applib;

import go.Seq;

public final class AppKeyMpc implements Seq.Proxy {
    static { Applib.touch(); }
    
    /**
     * Handle that names the native-side object; it is set once in a constructor and passed to Seq
     * for reference tracking.
     */
    private final int refnum;
    
    /**
     * Registers one more reference to this handle with Seq and then returns the handle.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Takes a handle that already exists instead of asking __New for a new one, and registers it
     * just as the public constructor does.
     */
    AppKeyMpc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public AppKeyMpc() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public native String combinePublic();

    /**
     * This method, cmpKeygen and cmpSign are the only ones here declared to throw Exception, so
     * callers must handle a failure raised from native code.
     */
    public native ResharingResult cmpResharing(String a0) throws Exception;

    public native void roundStart(String a0, String a1, String a2);

    public native void roundDone();

    public native String partyPublic();

    public native boolean isAllPublicDone();

    public native void setPublicKey(String a0, String a1, String a2);

    public native Point getPublic();

    public native Secret cmpKeygen(String a0) throws Exception;

    public native SignResult cmpSign(String a0, String a1) throws Exception;

    public native String getPrivate();

    public native Secret getSeed();

    public native boolean eddsaVerifySign(String a0, String a1, String a2, String a3);

    public native Signature ecdsaSign(String a0, String a1);

    public native String eddsaPublic(String a0);

    public native Signature eddsaSign(String a0, String a1);

    public native Secret recoverSeed(String a0, long a1, String a2);

    public native Bip44Secret getMasterKey(String a0, long a1, String a2);

    public native Bip44Secret recoverChildKey(String a0, long a1, long a2, long a3, long a4, String a5, long a6, String a7, long a8);

    public native Bip44Secret randomChildKey(String a0, long a1, long a2, long a3, String a4);

    public native Bip44Secret randomChildKeyByAddrIdx(String a0, long a1, long a2, long a3, long a4, String a5);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AppKeyMpc)) {
            return false;
        }
        AppKeyMpc that = (AppKeyMpc)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AppKeyMpc").append("{");
        return b.append("}").toString();
    }
}
