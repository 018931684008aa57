/*
 * Holds an integer handle to a native object and sends each operation to native methods, with no
 * other state kept in Java. The public constructor gets a fresh handle from __New, while the
 * package constructor takes an existing one; both register the proxy with Seq. The static block
 * loads Applib first, so its native setup runs before any method here.
 */
package applib;

import go.Seq;

public final class AppEddsaSignMpc implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    AppEddsaSignMpc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public AppEddsaSignMpc() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public native String getSignAndR(String a0);

    public native void roundStart(String a0, String a1, String a2, String a3, long a4);

    public native void roundDone();

    public native void setCombinePublics(String a0);

    public native boolean isGkDone();

    public native String getGk();

    public native void setGk(String a0, String a1);

    public native String getGkHash();

    public native void setGkHash(String a0, String a1);

    public native boolean isGkHashDone();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AppEddsaSignMpc)) {
            return false;
        }
        AppEddsaSignMpc that = (AppEddsaSignMpc)o;
        // No field is compared, so any two instances are equal; hashCode agrees by hashing an
        // empty array.
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AppEddsaSignMpc").append("{");
        return b.append("}").toString();
    }
}
