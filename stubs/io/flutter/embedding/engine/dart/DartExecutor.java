// Stand-in for Flutter's embedding (the engine is not served): runs no Dart. It routes the Dart
// side's calls to the channels' handlers and the platform's calls to the Dart side, which the
// start plays through setDartSide and invokeFromDart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DartExecutor implements BinaryMessenger {
    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    /** The Dart side: takes each call that platform code makes to Dart. */
    public interface DartSide {
        void onPlatformCall(String channel, MethodCall call, MethodChannel.Result callback);
    }

    private static final class Handler {
        final MessageHandler handler;
        final TaskQueue taskQueue;

        Handler(MessageHandler handler, TaskQueue taskQueue) {
            this.handler = handler;
            this.taskQueue = taskQueue;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;
    private DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public TaskQueue makeBackgroundTaskQueue() {
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "flutter-background-task-queue");
            thread.setDaemon(true);
            return thread;
        });
        return executor::execute;
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, new Handler(handler, taskQueue));
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        DartSide side = dartSide;
        if (side != null) {
            side.onPlatformCall(channel, call, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    public void setDartSide(DartSide side) {
        dartSide = side;
    }

    /**
     * Dart's invokeMethod: runs the channel's handler on its task queue, or here on the calling
     * (platform) thread. A handler that throws answers "error", as Flutter's channels do. Returns
     * false when no handler is set on the channel.
     */
    public boolean invokeFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        Handler entry = handlers.get(channel);
        if (entry == null) {
            return false;
        }
        Runnable task = () -> {
            try {
                entry.handler.onMessage(call, result);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        };
        if (entry.taskQueue == null) {
            task.run();
        } else {
            entry.taskQueue.execute(task);
        }
        return true;
    }
}
