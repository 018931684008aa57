/*
 * Holds an integer handle to a native object whose Sign, Txid, RequestId, TimeOut, HexRawHash and
 * Cmp strings are read and written through native getters and setters. AppKeyMpc.cmpSign returns
 * this type. Java keeps no copy of any field, so equals, hashCode and toString each call into
 * native code for every field on each use.
 */
package applib;

import go.Seq;

public final class SignResult implements Seq.Proxy {
    static { Applib.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    SignResult(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public SignResult() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    public final native String getSign();

    public final native void setSign(String a0);

    public final native String getTxid();

    public final native void setTxid(String a0);

    public final native String getRequestId();

    public final native void setRequestId(String a0);

    /**
     * TimeOut is a String, not a number, so equals compares it as text: "30" and "030" differ.
     */
    public final native String getTimeOut();

    public final native void setTimeOut(String a0);

    public final native String getHexRawHash();

    public final native void setHexRawHash(String a0);

    public final native String getCmp();

    public final native void setCmp(String a0);

    /**
     * Compares all six strings in declaration order and stops at the first mismatch; two nulls
     * count as equal, while null against an empty string does not.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SignResult)) {
            return false;
        }
        SignResult that = (SignResult)o;
        String thisSign = this.getSign();
        String thatSign = that.getSign();
        if (thisSign == null) {
            if (thatSign != null) {
                return false;
            }
        } else if (!thisSign.equals(thatSign)) {
            return false;
        }
        String thisTxid = this.getTxid();
        String thatTxid = that.getTxid();
        if (thisTxid == null) {
            if (thatTxid != null) {
                return false;
            }
        } else if (!thisTxid.equals(thatTxid)) {
            return false;
        }
        String thisRequestId = this.getRequestId();
        String thatRequestId = that.getRequestId();
        if (thisRequestId == null) {
            if (thatRequestId != null) {
                return false;
            }
        } else if (!thisRequestId.equals(thatRequestId)) {
            return false;
        }
        String thisTimeOut = this.getTimeOut();
        String thatTimeOut = that.getTimeOut();
        if (thisTimeOut == null) {
            if (thatTimeOut != null) {
                return false;
            }
        } else if (!thisTimeOut.equals(thatTimeOut)) {
            return false;
        }
        String thisHexRawHash = this.getHexRawHash();
        String thatHexRawHash = that.getHexRawHash();
        if (thisHexRawHash == null) {
            if (thatHexRawHash != null) {
                return false;
            }
        } else if (!thisHexRawHash.equals(thatHexRawHash)) {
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
        // Hashes the six fields in the same order as equals, with null counting as 0, so results
        // that pass equals share a hash.
        return java.util.Arrays.hashCode(new Object[] {getSign(), getTxid(), getRequestId(), getTimeOut(), getHexRawHash(), getCmp()});
    }
    
    /**
     * Lists all six fields with a comma after the last, for example
     * SignResult{Sign:s,Txid:t,RequestId:r,TimeOut:30,HexRawHash:h,Cmp:c,}; a null field prints as
     * null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SignResult").append("{");
        b.append("Sign:").append(getSign()).append(",");
        b.append("Txid:").append(getTxid()).append(",");
        b.append("RequestId:").append(getRequestId()).append(",");
        b.append("TimeOut:").append(getTimeOut()).append(",");
        b.append("HexRawHash:").append(getHexRawHash()).append(",");
        b.append("Cmp:").append(getCmp()).append(",");
        return b.append("}").toString();
    }
}
