// Stand-in for Fabric API's PayloadTypeRegistry: each payload id's codec, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String name) { this.name = name; }

    public static PayloadTypeRegistry<class_2540> playC2S() { return PLAY_C2S; }

    public static PayloadTypeRegistry<class_2540> playS2C() { return PLAY_S2C; }

    /**
     * Fabric's register returns a TypeAndCodec pairing the id with its codec; this stub returns
     * the id alone.
     */
    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.id())) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered in " + name);
        codecs.put(id.id(), codec);
        return id;
    }

    /** The bytes a payload becomes on the wire through its registered codec. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        ByteBuf buf = Unpooled.buffer();
        ((class_9139<class_2540, class_8710>) codec(id)).encode(new class_2540(buf), payload);
        return ByteBufUtil.getBytes(buf);
    }

    /**
     * Fabric's registry has no encode or decode; these run a registered codec over a plain byte
     * array.
     */
    @SuppressWarnings("unchecked")
    public class_8710 decode(class_2960 id, byte[] bytes) {
        return ((class_9139<class_2540, class_8710>) codec(id)).decode(new class_2540(Unpooled.wrappedBuffer(bytes)));
    }

    private class_9139<? super B, ? extends class_8710> codec(class_2960 id) {
        class_9139<? super B, ? extends class_8710> codec = codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Packet type " + id + " is not registered in " + name);
        return codec;
    }
}
