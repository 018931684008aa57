/*
 * Holds the package constants and a native setup that runs once, when any proxy class calls
 * touch().
 */
package applib;

import go.Seq;

public abstract class Applib {
    
    private Applib() {} // uninstantiable
    
    public static final String VERSION_V1 = "v1";
    
    public static final String CMP_KEY_PREFIX = "cmp:";
    
    public static void touch() {}
    
    private static native void _init();
    
    static {
        Seq.touch();
        _init();
    }
}
