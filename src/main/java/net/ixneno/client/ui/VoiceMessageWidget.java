package net.ixneno.client.ui;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Playback state of an in-chat voice message widget.
 */
@Environment(EnvType.CLIENT)
public class VoiceMessageWidget {

    private final UUID messageId;
    private final float duration; // in seconds
    private final String senderName;
    private float currentTime = 0f;
    private boolean playing = false;

    public VoiceMessageWidget(UUID messageId, float duration, String senderName) {
        this.messageId = messageId;
        this.duration = duration;
        this.senderName = senderName;
    }

    /**
     * Updates the state of the widget each tick.
     */
    public void tick() {
        if (playing) {
            // Assumes tick is called every 50 ms; time then advances by 0.05 s per call regardless
            // of real elapsed time.
            currentTime += 0.05f; // 50ms tick
            // Reaching the end resets currentTime to 0 through stop.
            if (currentTime >= duration) {
                stop();
            }
        }
    }

    /**
     * Starts playback.
     */
    public void play() {
        playing = true;
        // play always restarts from zero, so resuming after pause starts over.
        currentTime = 0f;
    }

    /**
     * Stops playback.
     */
    public void stop() {
        playing = false;
        currentTime = 0f;
    }

    /**
     * Pauses playback.
     */
    public void pause() {
        playing = false;
    }

    /**
     * Toggles the play/pause state.
     */
    public void togglePlayback() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Seeks to a specific position.
     * @param time time in seconds
     */
    public void seekTo(float time) {
        // Playback starts first, so the position clamped to 0..duration is kept even when the widget
        // was stopped or paused.
        if (!playing) {
            play();
        }
        currentTime = Math.max(0, Math.min(time, duration));
    }

    // === Getters ===

    public UUID getMessageId() {
        return messageId;
    }

    public float getDuration() {
        return duration;
    }

    public String getSenderName() {
        return senderName;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getProgress() {
        // Zero or negative duration yields progress 0 instead of dividing by zero.
        return duration > 0 ? currentTime / duration : 0;
    }

    /**
     * Format time for display (e.g.: "3.5s").
     */
    public String formatDuration() {
        return formatTime(duration);
    }

    public String formatCurrentTime() {
        return formatTime(currentTime);
    }

    private String formatTime(float seconds) {
        int sec = (int) seconds;
        // Tenths are truncated, not rounded: 3.99 shows as "3.9s".
        int tenths = (int) ((seconds - sec) * 10);
        return String.format("%d.%ds", sec, tenths);
    }
}
