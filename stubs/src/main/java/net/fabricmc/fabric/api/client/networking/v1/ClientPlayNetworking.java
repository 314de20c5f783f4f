// Stand-in for Fabric API's ClientPlayNetworking: payloads go out through their C2S codec to the
// connection (the server stand-in), and what comes back is decoded with the S2C codec for its receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static volatile BiConsumer<class_2960, byte[]> connection;

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.id())) return false;
        RECEIVERS.put(type.id(), handler);
        return true;
    }

    public static void send(class_8710 payload) {
        BiConsumer<class_2960, byte[]> out = connection;
        if (out == null) throw new IllegalStateException("Cannot send packets when not in game!");
        out.accept(payload.method_56479().id(), PayloadTypeRegistry.playC2S().encode(payload));
    }

    /** Set while connected: where sent payloads go, as channel id and wire bytes. */
    public static void setConnection(BiConsumer<class_2960, byte[]> sink) { connection = sink; }

    /** What the server sent on a channel: decoded with the S2C codec and handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 channel, byte[] bytes) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (handler == null) return;
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(channel, bytes);
        // The handler runs on the calling thread here; Fabric API runs it on the client's main
        // thread.
        handler.receive(payload, class_310::method_1551);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
