// Stand-in for Flutter's embedding (the engine is not served): the codec a channel names. The
// stand-in messenger hands values on as they are, so it encodes nothing.
package io.flutter.plugin.common;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {
    }
}
