/*
 * Holds an integer handle to a native object whose Mnemonic, Info and EcdsaSign strings are read
 * and written through native getters and setters. AppKeyMpc.cmpResharing and
 * AppResharingMpc.getMnemonic return this type. Each of equals, hashCode and toString reads the
 * fields from native code when called.
 */
package applib;

import go.Seq;

public final class ResharingResult implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    ResharingResult(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public ResharingResult() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public final native String getMnemonic();

    public final native void setMnemonic(String a0);

    public final native String getInfo();

    public final native void setInfo(String a0);

    public final native String getEcdsaSign();

    public final native void setEcdsaSign(String a0);

    /**
     * Checks Mnemonic, Info and EcdsaSign in turn and stops at the first mismatch; two nulls count
     * as a match.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ResharingResult)) {
            return false;
        }
        ResharingResult that = (ResharingResult)o;
        String thisMnemonic = this.getMnemonic();
        String thatMnemonic = that.getMnemonic();
        if (thisMnemonic == null) {
            if (thatMnemonic != null) {
                return false;
            }
        } else if (!thisMnemonic.equals(thatMnemonic)) {
            return false;
        }
        String thisInfo = this.getInfo();
        String thatInfo = that.getInfo();
        if (thisInfo == null) {
            if (thatInfo != null) {
                return false;
            }
        } else if (!thisInfo.equals(thatInfo)) {
            return false;
        }
        String thisEcdsaSign = this.getEcdsaSign();
        String thatEcdsaSign = that.getEcdsaSign();
        if (thisEcdsaSign == null) {
            if (thatEcdsaSign != null) {
                return false;
            }
        } else if (!thisEcdsaSign.equals(thatEcdsaSign)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Uses the same three fields as equals, with null counting as 0, so equal results hash
        // alike.
        return java.util.Arrays.hashCode(new Object[] {getMnemonic(), getInfo(), getEcdsaSign()});
    }
    
    /**
     * Includes the Mnemonic value in the text and leaves a comma after the last field, for example
     * ResharingResult{Mnemonic:m,Info:i,EcdsaSign:e,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ResharingResult").append("{");
        b.append("Mnemonic:").append(getMnemonic()).append(",");
        b.append("Info:").append(getInfo()).append(",");
        b.append("EcdsaSign:").append(getEcdsaSign()).append(",");
        return b.append("}").toString();
    }
}
