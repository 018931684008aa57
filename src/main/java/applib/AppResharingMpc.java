/*
 * Holds an integer handle to a native object and sends each resharing step to native methods, with
 * only the handle kept in Java. The methods come in pairs of native getters and setters with
 * "done" checks, framed by roundStart and roundDone. The static block loads Applib first, so
 * native setup is done before any call.
 */
package applib;

import go.Seq;

public final class AppResharingMpc implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    AppResharingMpc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public AppResharingMpc() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public native void roundStart(String a0, String a1, String a2, String a3);

    public native void roundDone();

    public native boolean isCmtDone();

    public native String getCmt();

    public native void setCmt(String a0, String a1);

    public native boolean isDmtDone();

    public native String getShare();

    public native void setShare(String a0, String a1);

    /**
     * The only method in this class declared to throw Exception, so a native failure reaches the
     * caller as a checked exception.
     */
    public native boolean verifyResharingKey(String a0, String a1) throws Exception;

    public native String rsaPrivateDecrypt(String a0, String a1);

    /**
     * Returns a ResharingResult proxy; its fields are read later through that object's own native
     * getters.
     */
    public native ResharingResult getMnemonic(String a0);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AppResharingMpc)) {
            return false;
        }
        AppResharingMpc that = (AppResharingMpc)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AppResharingMpc").append("{");
        return b.append("}").toString();
    }
}
