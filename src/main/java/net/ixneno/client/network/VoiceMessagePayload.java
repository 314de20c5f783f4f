/*
 * Wraps a voice packet body as a raw byte array under the voicemessages:main id; the network
 * handler registers it for both directions.
 */
package net.ixneno.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public record VoiceMessagePayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<VoiceMessagePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("voicemessages", "main"));
    /**
     * The codec adds no length prefix. write emits the array as is and read takes every byte still
     * readable, so one payload is exactly one whole body.
     */
    public static final class_9139<class_2540, VoiceMessagePayload> CODEC = class_9139.method_56438(
            (value, buf) -> value.write(buf),
            buf -> read(buf)
    );

    public static VoiceMessagePayload read(class_2540 buf) {

        byte[] data = new byte[buf.readableBytes()];

        buf.method_52979(data);

        return new VoiceMessagePayload(data);
    }

    public void write(class_2540 buf) {
        buf.method_52983(data);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
