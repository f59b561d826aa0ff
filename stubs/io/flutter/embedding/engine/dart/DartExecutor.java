// Stand-in for Flutter's DartExecutor: the engine's messenger, and the Dart side's end of it.
// Calls stay objects (no codec); no Dart code runs.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private BiConsumer<String, MethodCall> dartListener = (channel, call) -> { };

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A null handler is stored under its channel, so getChannels still lists that channel,
        // unlike Flutter's messenger, which drops the channel's handler on null.
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        dartListener.accept(channel, call);
    }

    /** The channels that have a handler on the platform side. */
    public Set<String> getChannels() {
        return handlers.keySet();
    }

    /** The Dart side calls a channel: the handler's answer is returned, and an error is thrown. */
    public Object callFromDart(String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                throw new IllegalStateException(errorCode + ": " + errorMessage);
            }
        });
        return reply[0];
    }

    /** The Dart side listens for invokeMethod calls. */
    public void setDartListener(BiConsumer<String, MethodCall> listener) {
        dartListener = listener;
    }
}
