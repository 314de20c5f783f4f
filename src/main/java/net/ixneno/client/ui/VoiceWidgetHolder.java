package net.ixneno.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Holder for current voice recording widget
 */
@Environment(EnvType.CLIENT)
public class VoiceWidgetHolder {

    /**
     * Static state with no synchronization, so one widget at a time and only the thread that sets
     * it should rely on it; null means no widget is active.
     */
    @Nullable
    private static VoiceRecordingWidget widget;

    /**
     * Sets the active widget
     */
    public static void setWidget(@Nullable VoiceRecordingWidget widget) {
        VoiceWidgetHolder.widget = widget;
    }

    /**
     * Gets the active widget
     */
    @Nullable
    public static VoiceRecordingWidget getWidget() {
        return widget;
    }
}
