/*
 * Holds an integer handle to a native object and exposes no fields or operations; the Java side
 * only keeps the handle registered with Seq.
 */
package applib;

import go.Seq;

public final class PaillierInfo implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    PaillierInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public PaillierInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    /**
     * No state is compared, so any two instances are equal; hashCode agrees by hashing an empty
     * array.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PaillierInfo)) {
            return false;
        }
        PaillierInfo that = (PaillierInfo)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {  });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PaillierInfo").append("{");
        return b.append("}").toString();
    }
}
