/*
 * Per-frame HUD entry point: render passes its draw context straight to RecordingOverlay.render,
 * which decides what appears on screen, and the manager given to the constructor is kept in a
 * final field.
 */
package net.ixneno.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.ixneno.client.manager.VoiceMessageManager;

/**
 * Renders the voice messages HUD.
 */
@Environment(EnvType.CLIENT)
public class VoiceMessagesRenderer {

    private final VoiceMessageManager manager;

    public VoiceMessagesRenderer(VoiceMessageManager manager) {
        this.manager = manager;
    }

    /**
     * Called each frame to render.
     */
    public void render(class_332 context) {
        RecordingOverlay.render(context);
    }
}
