/*
 * Keeps a newest-first list of at most 50 voice message widgets, with a map from message id to
 * widget for lookup. It also holds a separate cache of audio bytes keyed by message id, and tracks
 * the one widget that is currently playing. addWidget keeps the list and the map in step. play
 * stops the previous widget before starting another.
 */
package net.ixneno.client.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.ixneno.client.ui.VoiceMessageWidget;

/**
 * Manages voice message widgets, playback state, and audio cache.
 */
@Environment(EnvType.CLIENT)
public class VoiceMessageManager {
    /**
     * Index 0 is the newest widget and the last index is the oldest, which is the one evicted
     * first.
     */
    private final List<VoiceMessageWidget> widgets = new ArrayList<>();
    private final Map<UUID, VoiceMessageWidget> widgetById = new HashMap<>();
    private final Map<UUID, byte[]> audioCache = new HashMap<>();

    private static final int MAX_WIDGETS = 50;

    private VoiceMessageWidget currentlyPlaying = null;

    public void addWidget(VoiceMessageWidget widget) {
        widgets.add(0, widget);
        widgetById.put(widget.getMessageId(), widget);

        // Example: adding a 51st widget puts it at index 0, then removes index 50 (the oldest) and
        // its map entry, so the list is back at 50.
        while (widgets.size() > MAX_WIDGETS) {
            VoiceMessageWidget old = widgets.remove(widgets.size() - 1);
            widgetById.remove(old.getMessageId());
        }
    }

    public VoiceMessageWidget getWidgetById(UUID messageId) {
        return widgetById.get(messageId);
    }

    public void cacheAudio(UUID messageId, byte[] opusData) {
        audioCache.put(messageId, opusData);
    }

    public byte[] getAudio(UUID messageId) {
        return audioCache.get(messageId);
    }

    public boolean hasAudio(UUID messageId) {
        return audioCache.containsKey(messageId);
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes also changes the
     * manager's state.
     */
    public List<VoiceMessageWidget> getWidgets() {
        return widgets;
    }

    public void tick() {
        for (VoiceMessageWidget widget : widgets) {
            widget.tick();
        }
    }

    public void play(VoiceMessageWidget widget) {
        // Playing the widget that is already current skips the stop and just calls play on it
        // again.
        if (currentlyPlaying != null && currentlyPlaying != widget) {
            currentlyPlaying.stop();
        }
        currentlyPlaying = widget;
        widget.play();
    }

    public void stop(VoiceMessageWidget widget) {
        // The current-widget tracking is cleared only if this widget is the one playing, but stop
        // is sent to the widget in every case.
        if (currentlyPlaying == widget) {
            currentlyPlaying = null;
        }
        widget.stop();
    }
}
