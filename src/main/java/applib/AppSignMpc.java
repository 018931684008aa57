/*
 * Holds an integer handle to a native object and sends each signing step to native methods,
 * keeping no other Java state. Most steps pair a getter and a setter with an "all done" check,
 * between roundStart and roundDone. The static block loads Applib first so native setup runs
 * before any call.
 */
package applib;

import go.Seq;

public final class AppSignMpc implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    AppSignMpc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public AppSignMpc() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public native String generatePaillierSk();

    public native String getPaillierN();

    public native void roundStart(String a0, String a1, String a2, String a3, long a4);

    public native void roundDone();

    public native String combineS();

    public native String getSign(String a0);

    /**
     * Returns proxies whose coordinates stay in native code and are read through their own
     * getters.
     */
    public native Rn getRn();

    public native void setRn(String a0, String a1, String a2, String a3);

    public native Point getR();

    public native String getDKAndYK(String a0, String a1, String a2);

    public native String getK(String a0, String a1);

    public native boolean isAllKDone();

    public native void setPaillierSk(String a0);

    public native void setS(String a0, String a1);

    public native void setDkAndYk(String a0, String a1);

    public native boolean isAllSDone();

    public native boolean isAllRnDone();

    public native boolean isAllKSwap();

    /**
     * Returns a plain boolean, and unlike the key class declares no exception, so a failed check
     * reaches the caller only as false.
     */
    public native boolean verifySign(String a0, String a1, String a2, String a3);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AppSignMpc)) {
            return false;
        }
        AppSignMpc that = (AppSignMpc)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AppSignMpc").append("{");
        return b.append("}").toString();
    }
}
