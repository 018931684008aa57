/*
 * Holds an integer handle to a native object and exposes no fields or operations; the proxy only
 * keeps the handle registered with Seq.
 */
package applib;

import go.Seq;

public final class KProof implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    KProof(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public KProof() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    /**
     * No field is compared, so any two instances are equal, and hashCode matches by hashing an
     * empty array.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof KProof)) {
            return false;
        }
        KProof that = (KProof)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("KProof").append("{");
        return b.append("}").toString();
    }
}
