/*
 * Holds an integer handle to a native object and exposes no fields or operations; the class only
 * keeps the handle registered with Seq.
 */
package applib;

import go.Seq;

public final class RAndSign implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    RAndSign(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public RAndSign() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    /**
     * No field is compared, so any two instances are equal, and hashCode matches by hashing an
     * empty array.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RAndSign)) {
            return false;
        }
        RAndSign that = (RAndSign)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RAndSign").append("{");
        return b.append("}").toString();
    }
}
