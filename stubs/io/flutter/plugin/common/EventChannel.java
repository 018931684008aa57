// Stand-in for Flutter's embedding (the engine is not served): a named stream of events to Dart.
// Dart's "listen" and "cancel" arrive as calls of those names; each event reaches Dart as a call
// named success, error or endOfStream.
package io.flutter.plugin.common;

import java.util.Arrays;

public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, result) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    public void success(Object event) {
                        messenger.send(name, new MethodCall("success", event), null);
                    }

                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, new MethodCall("error",
                                Arrays.asList(errorCode, errorMessage, errorDetails)), null);
                    }

                    public void endOfStream() {
                        messenger.send(name, new MethodCall("endOfStream", null), null);
                    }
                });
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        }, null);
    }
}
