/*
 * Holds server-sent display settings for each message type plus a maximum duration in one
 * swappable instance. Defaults apply until update stores new values and sets received, and reset
 * replaces the instance with fresh defaults.
 */
package net.ixneno.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.ixneno.client.util.MarkerParser;

@Environment(EnvType.CLIENT)
public class ServerConfig {

    /**
     * Replaced by reset, so callers should fetch it through get() each time; a kept reference
     * would keep the old values.
     */
    private static ServerConfig instance = new ServerConfig();

    private TypeConfig global = new TypeConfig("[G]", 0x55FF55, 0xFFFFFF, 0xAAAAAA, 0x888888);
    private TypeConfig local = new TypeConfig("[L]", 0xFFFF55, 0xFFFFFF, 0xAAAAAA, 0x888888);
    private TypeConfig priv = new TypeConfig("[PM]", 0xFF55FF, 0xFF55FF, 0xAAAAAA, 0x888888);

    private float maxDuration = 60.0f;
    private boolean received = false;

    public static ServerConfig get() {
        return instance;
    }

    @Environment(EnvType.CLIENT)
    public record TypeConfig(String prefix, int prefixColor, int nameColor, int voiceColor, int durationColor) {
    }

    /**
     * The switch covers all three message types, so every type maps to one of the three fields.
     */
    public TypeConfig getConfig(MarkerParser.MessageType type) {
        return switch (type) {
            case GLOBAL -> global;
            case LOCAL -> local;
            case PRIVATE -> priv;
        };
    }

    public void update(TypeConfig global, TypeConfig local, TypeConfig priv, float maxDuration) {
        this.global = global;
        this.local = local;
        this.priv = priv;
        this.maxDuration = maxDuration;
        this.received = true;
    }

    public void update(TypeConfig global, TypeConfig local, TypeConfig priv) {
        // Callers that send no duration get the 60-second default.
        update(global, local, priv, 60.0f);
    }

    public float getMaxDuration() {
        return maxDuration;
    }
    
    public int getMaxDurationSeconds() {
        // The cast truncates, so 59.9 gives 59.
        return (int) maxDuration;
    }

    public boolean isReceived() {
        return received;
    }

    public static void reset() {
        instance = new ServerConfig();
    }
}
