/*
 * Sends events from native code to Flutter over the event channel named "EventChannelPlugin".
 * registerWith creates the handler and attaches it to the channel. When Flutter listens, onListen
 * stores the sink, and when it cancels, onCancel clears it. send, sendError and cancel forward
 * only while a sink is stored; otherwise the call does nothing.
 */
package com.lorsarix.mpc.mpc_app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class MyFlutterEventPlugin implements EventChannel.StreamHandler {
    /**
     * Null until Flutter listens and again after it cancels, so every sender checks it first.
     */
    private EventChannel.EventSink eventSink;
    private Activity activity;

    static MyFlutterEventPlugin registerWith(BinaryMessenger messenger) {
        EventChannel channel = new EventChannel(messenger, "EventChannelPlugin");
        final MyFlutterEventPlugin handler = new MyFlutterEventPlugin();
        channel.setStreamHandler(handler);
        return handler;
    }

    private MyFlutterEventPlugin() {
    }

    // 发送事件给Flutter
    void send(Object object) {
        if (null != eventSink) {
            eventSink.success(object);
        }
    }

    // 关闭事件Channel
    void cancel() {
        if (null != eventSink) {
            eventSink.endOfStream();
        }
    }

    // 发送事件给Flutter
    void sendError(String text, String msg, Object object) {
        if (null != eventSink) {
            eventSink.error(text, msg, object);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
