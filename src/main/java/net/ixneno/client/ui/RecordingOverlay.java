package net.ixneno.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Recording HUD overlay; currently draws nothing.
 */
@Environment(EnvType.CLIENT)
public class RecordingOverlay {

    /**
     * Called every frame by VoiceMessagesRenderer, so any drawing added here runs per frame.
     */
    public static void render(class_332 context) {
        // Intentionally empty
    }
}
