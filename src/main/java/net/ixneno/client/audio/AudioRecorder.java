/*
 * Collects microphone frames between startRecording and a stop call, then keeps them as the last
 * recording with a duration and a fresh message id. Frames arrive through addFrame, which drops
 * them unless recording is on and stops the recording once the server's maximum duration is
 * exceeded. stopRecording also plays the kept frames back, while stopRecordingWithoutPlayback only
 * keeps them. The last recording stays until clearLastRecording runs or the next non-empty stop
 * replaces it.
 */
package net.ixneno.client.audio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.config.ServerConfig;

@Environment(EnvType.CLIENT)
public class AudioRecorder {

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private boolean recording = false;
    private List<short[]> recordedFrames = new ArrayList<>();
    private long recordingStartTime = 0;
    private List<short[]> lastRecording = null;
    private float lastDuration = 0;
    private UUID lastMessageId = null;

    /**
     * Shared with AudioPlayer, which builds its playback format from this rate.
     */
    public static final int SAMPLE_RATE = 48000;

    private AudioRecorder() {}

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public int getMaxDurationSeconds() {
        return ServerConfig.get().getMaxDurationSeconds();
    }

    public void startRecording() {
        // A second start while recording is ignored, so the collected frames and the start time
        // are not reset midway.
        if (recording) return;

        recording = true;
        recordedFrames.clear();
        recordingStartTime = System.currentTimeMillis();

        Aplasmovoicemessages.LOGGER.info("Recording started");
    }

    public void stopRecording() {
        if (!recording) return;

        recording = false;
        // Duration comes from wall-clock time, not from the frame count; 2350 ms, for example,
        // gives 2.35 seconds.
        lastDuration = (System.currentTimeMillis() - recordingStartTime) / 1000.0f;

        Aplasmovoicemessages.LOGGER.info("Recording stopped. Duration: {}s, Frames: {}",
            String.format("%.1f", lastDuration), recordedFrames.size());

        // An empty take leaves the previous last recording and its id in place.
        if (!recordedFrames.isEmpty()) {
            // Copied because the next startRecording clears recordedFrames, which would otherwise
            // empty the kept list.
            lastRecording = new ArrayList<>(recordedFrames);
            lastMessageId = UUID.randomUUID();

            AudioPlayer.getInstance().play(lastRecording);
        }
    }

    public synchronized void stopRecordingWithoutPlayback() {
        if (!recording) return;

        recording = false;
        lastDuration = (System.currentTimeMillis() - recordingStartTime) / 1000.0f;

        Aplasmovoicemessages.LOGGER.info("Recording stopped. Duration: {}s, Frames: {}",
                String.format("%.1f", lastDuration), recordedFrames.size());

        if (!recordedFrames.isEmpty()) {
            lastRecording = new ArrayList<>(recordedFrames);
            lastMessageId = UUID.randomUUID();
        }
    }

    public void addFrame(short[] samples) {
        if (!recording) return;

        // Check max duration
        long elapsed = System.currentTimeMillis() - recordingStartTime;
        // The limit is checked on each incoming frame. With a 60-second limit, the first frame
        // after 60000 ms stops the recording and is itself dropped.
        if (elapsed > getMaxDurationSeconds() * 1000L) {
            stopRecordingWithoutPlayback();
            return;
        }

        // Copied so later changes to the caller's array cannot alter the stored audio.
        short[] copy = new short[samples.length];
        System.arraycopy(samples, 0, copy, 0, samples.length);
        recordedFrames.add(copy);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public float getRecordingDuration() {
        // Returns 0 while idle, so the elapsed time is non-zero only during a recording.
        if (!recording) return 0;
        return (System.currentTimeMillis() - recordingStartTime) / 1000.0f;
    }

    public List<short[]> getLastRecording() {
        return lastRecording;
    }

    public float getLastDuration() {
        return lastDuration;
    }

    public UUID getLastMessageId() {
        return lastMessageId;
    }

    public boolean hasRecording() {
        return lastRecording != null && !lastRecording.isEmpty();
    }

    public void clearLastRecording() {
        lastRecording = null;
        lastDuration = 0;
        lastMessageId = null;
    }
}
