// Stand-in for Flutter's embedding (the engine is not served): the messenger between the
// platform's channels and the Dart side. Messages are MethodCalls, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Where a channel's handler runs; the platform (main) thread when there is none. */
    interface TaskQueue {
        void execute(Runnable task);
    }

    /** Answers a message from Dart on one channel; the reply goes back through result. */
    interface MessageHandler {
        void onMessage(MethodCall call, MethodChannel.Result result);
    }

    TaskQueue makeBackgroundTaskQueue();

    void setMessageHandler(String channel, MessageHandler handler, TaskQueue taskQueue);

    /** A platform call to Dart; callback, when given, takes Dart's reply. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
