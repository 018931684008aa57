/*
 * Holds an integer handle to a native object whose X, Y and Z strings are read and written through
 * native getters and setters. AppSignMpc.getRn returns this type and AppSignMpc.setRn takes its
 * values as separate strings. Equality, hashing and the text form read the current native values.
 */
package applib;

import go.Seq;

public final class Rn implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Rn(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Rn() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public final native String getX();

    public final native void setX(String a0);

    public final native String getY();

    public final native void setY(String a0);

    public final native String getZ();

    public final native void setZ(String a0);

    /**
     * All three coordinates must match, in the order X, Y, Z; a null field matches only another
     * null.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Rn)) {
            return false;
        }
        Rn that = (Rn)o;
        String thisX = this.getX();
        String thatX = that.getX();
        if (thisX == null) {
            if (thatX != null) {
                return false;
            }
        } else if (!thisX.equals(thatX)) {
            return false;
        }
        String thisY = this.getY();
        String thatY = that.getY();
        if (thisY == null) {
            if (thatY != null) {
                return false;
            }
        } else if (!thisY.equals(thatY)) {
            return false;
        }
        String thisZ = this.getZ();
        String thatZ = that.getZ();
        if (thisZ == null) {
            if (thatZ != null) {
                return false;
            }
        } else if (!thisZ.equals(thatZ)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes X, Y and Z in the same order as equals, with a null string counting as 0.
        return java.util.Arrays.hashCode(new Object[] {getX(), getY(), getZ()});
    }
    
    /**
     * For X "a", Y "b" and Z null this gives Rn{X:a,Y:b,Z:null,}, with a comma after the last
     * field.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Rn").append("{");
        b.append("X:").append(getX()).append(",");
        b.append("Y:").append(getY()).append(",");
        b.append("Z:").append(getZ()).append(",");
        return b.append("}").toString();
    }
}
