/*
 * Holds an integer handle to a native object whose Seed, Key, PublicKey, AccountIndex,
 * AddressIndex and Coin are read and written only through native getters and setters; Java keeps
 * no copy. Because each read goes back to native code, equals, hashCode and toString show the
 * native values at the moment they are called. Several AppKeyMpc methods return instances of this
 * type.
 */
package applib;

import go.Seq;

public final class Bip44Secret implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Bip44Secret(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Bip44Secret() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public final native String getSeed();

    public final native void setSeed(String a0);

    public final native String getKey();

    public final native void setKey(String a0);

    public final native String getPublicKey();

    public final native void setPublicKey(String a0);

    public final native long getAccountIndex();

    public final native void setAccountIndex(long a0);

    public final native long getAddressIndex();

    public final native void setAddressIndex(long a0);

    public final native long getCoin();

    public final native void setCoin(long a0);

    /**
     * Compares the six fields in order, reading each through a native getter; strings match when
     * both are null or equal, and the three long fields match by value.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Bip44Secret)) {
            return false;
        }
        Bip44Secret that = (Bip44Secret)o;
        String thisSeed = this.getSeed();
        String thatSeed = that.getSeed();
        if (thisSeed == null) {
            if (thatSeed != null) {
                return false;
            }
        } else if (!thisSeed.equals(thatSeed)) {
            return false;
        }
        String thisKey = this.getKey();
        String thatKey = that.getKey();
        if (thisKey == null) {
            if (thatKey != null) {
                return false;
            }
        } else if (!thisKey.equals(thatKey)) {
            return false;
        }
        String thisPublicKey = this.getPublicKey();
        String thatPublicKey = that.getPublicKey();
        if (thisPublicKey == null) {
            if (thatPublicKey != null) {
                return false;
            }
        } else if (!thisPublicKey.equals(thatPublicKey)) {
            return false;
        }
        if (this.getAccountIndex() != that.getAccountIndex()) {
            return false;
        }
        if (this.getAddressIndex() != that.getAddressIndex()) {
            return false;
        }
        if (this.getCoin() != that.getCoin()) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // The long values are boxed, and a null string counts as 0, so two objects that pass
        // equals get the same hash.
        return java.util.Arrays.hashCode(new Object[] {getSeed(), getKey(), getPublicKey(), getAccountIndex(), getAddressIndex(), getCoin()});
    }
    
    /**
     * The output lists every field, including the Seed and Key values, and leaves a comma after
     * the last field, for example
     * Bip44Secret{Seed:s,Key:k,PublicKey:p,AccountIndex:0,AddressIndex:1,Coin:60,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Bip44Secret").append("{");
        b.append("Seed:").append(getSeed()).append(",");
        b.append("Key:").append(getKey()).append(",");
        b.append("PublicKey:").append(getPublicKey()).append(",");
        b.append("AccountIndex:").append(getAccountIndex()).append(",");
        b.append("AddressIndex:").append(getAddressIndex()).append(",");
        b.append("Coin:").append(getCoin()).append(",");
        return b.append("}").toString();
    }
}
