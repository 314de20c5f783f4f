// Stand-in for Minecraft's PacketByteBuf (class_2540), backed by a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * Wraps a ByteBuf here, while Minecraft's class extends ByteBuf.
 */
public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) { this.parent = parent; }

    public int readableBytes() { return parent.readableBytes(); }

    public class_2540 method_52979(byte[] dst) {
        parent.readBytes(dst);
        return this;
    }

    public class_2540 method_52983(byte[] src) {
        parent.writeBytes(src);
        return this;
    }
}
