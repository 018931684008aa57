/*
 * Wraps an object held on the Go side, known to Java only by an integer reference number. Both
 * constructors register that number with Seq, so the Go object is tied to this Java object's
 * lifetime.
 */
package applib;

import go.Seq;

public final class SwapK implements Seq.Proxy {
    static {
        // Applib.touch() runs when the class loads, before any constructor.
        Applib.touch();
    }
    
    private final int refnum;
    
    /**
     * Increments the Seq reference count for this object before handing out the number.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    SwapK(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public SwapK() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    
    /**
     * No fields are compared, so any two SwapK instances are equal, and hashCode gives one
     * constant value.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SwapK)) {
            return false;
        }
        SwapK that = (SwapK)o;
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SwapK").append("{");
        return b.append("}").toString();
    }
}
