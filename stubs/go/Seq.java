// Stand-in for gomobile's go.Seq (it loads the maker's native libgojni, which can't be had). The Go
// side of applib is played by the Robolectric shadows in stubs/applibgo, which keep each object's
// state by itself, so there are no Go references to count here.
package go;

public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    public static void incGoRef(int refnum, Proxy obj) {
    }

    public static void trackGoRef(int refnum, Proxy obj) {
    }
}
