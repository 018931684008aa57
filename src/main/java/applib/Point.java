/*
 * Holds an integer handle to a native object whose X and Y strings are read and written through
 * native getters and setters. AppKeyMpc.getPublic and AppSignMpc.getR return this type, and
 * equality, hashing and the text form all read the current native values.
 */
package applib;

import go.Seq;

public final class Point implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Point(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Point() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public final native String getX();

    public final native void setX(String a0);

    public final native String getY();

    public final native void setY(String a0);

    /**
     * Both X and Y must match; a null field equals only a null field.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Point)) {
            return false;
        }
        Point that = (Point)o;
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
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes X then Y in the order equals checks them, with a null string counting as 0.
        return java.util.Arrays.hashCode(new Object[] {getX(), getY()});
    }
    
    /**
     * For X "1" and Y "2" this gives Point{X:1,Y:2,}, and a null coordinate prints as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Point").append("{");
        b.append("X:").append(getX()).append(",");
        b.append("Y:").append(getY()).append(",");
        return b.append("}").toString();
    }
}
