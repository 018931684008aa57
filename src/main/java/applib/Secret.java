/*
 * Holds an integer handle to a native object whose Mnemonic, Seed, Key, PublicKey and Cmp strings
 * are read and written through native getters and setters; Java keeps no copy.
 * AppKeyMpc.cmpKeygen, getSeed and recoverSeed return this type. Each read goes back to native
 * code, so equals, hashCode and toString show the values at the moment they are called.
 */
package applib;

import go.Seq;

public final class Secret implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Secret(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Secret() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public final native String getMnemonic();

    public final native void setMnemonic(String a0);

    public final native String getSeed();

    public final native void setSeed(String a0);

    public final native String getKey();

    public final native void setKey(String a0);

    public final native String getPublicKey();

    public final native void setPublicKey(String a0);

    public final native String getCmp();

    public final native void setCmp(String a0);

    /**
     * Compares the five strings in declaration order and returns false at the first difference; a
     * null field matches only another null.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Secret)) {
            return false;
        }
        Secret that = (Secret)o;
        String thisMnemonic = this.getMnemonic();
        String thatMnemonic = that.getMnemonic();
        if (thisMnemonic == null) {
            if (thatMnemonic != null) {
                return false;
            }
        } else if (!thisMnemonic.equals(thatMnemonic)) {
            return false;
        }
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
        String thisCmp = this.getCmp();
        String thatCmp = that.getCmp();
        if (thisCmp == null) {
            if (thatCmp != null) {
                return false;
            }
        } else if (!thisCmp.equals(thatCmp)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes the same five fields in the same order as equals, with null counting as 0, so two
        // equal secrets hash alike.
        return java.util.Arrays.hashCode(new Object[] {getMnemonic(), getSeed(), getKey(), getPublicKey(), getCmp()});
    }
    
    /**
     * The text includes the Mnemonic, Seed and Key values and leaves a trailing comma, for example
     * Secret{Mnemonic:m,Seed:s,Key:k,PublicKey:p,Cmp:c,}; a null field prints as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Secret").append("{");
        b.append("Mnemonic:").append(getMnemonic()).append(",");
        b.append("Seed:").append(getSeed()).append(",");
        b.append("Key:").append(getKey()).append(",");
        b.append("PublicKey:").append(getPublicKey()).append(",");
        b.append("Cmp:").append(getCmp()).append(",");
        return b.append("}").toString();
    }
}
