package net.ixneno.client.manager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Keybinding hooks for voice recording.
 * Currently inactive.
 */
@Environment(EnvType.CLIENT)
public class KeybindManager {

    public static void tick(class_310 client) {
        // No-op
    }

    /**
     * Always false, so callers never see a recording in progress from this hook.
     */
    public static boolean isRecording() {
        return false;
    }
}
