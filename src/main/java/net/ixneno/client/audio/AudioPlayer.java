/*
 * Plays lists of 16-bit mono sample frames through Java Sound on one background thread and exposes
 * playback progress to the UI. play stores the frame count, start frame and message id in volatile
 * fields, marks the message as playing in the chat renderer, and submits a job that writes frames
 * to a line until it is stopped or superseded. The generation counter tags each job, so only the
 * newest one clears state in onPlaybackFinished. stop only clears the flag and halts the line; the
 * job itself closes the line and resets state.
 */
package net.ixneno.client.audio;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.config.ModConfig;
import net.ixneno.client.ui.ChatVoiceRenderer;

@Environment(EnvType.CLIENT)
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    /**
     * One thread runs the jobs in turn, so a new job starts only after the previous one has left
     * its loop.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean playing = false;
    private volatile int currentFrame = 0;
    private volatile int totalFrames = 0;
    private volatile UUID currentMessageId = null;
    /** Counts playbacks, so a replaced job neither keeps writing nor resets the new one's state. */
    private volatile int generation = 0;
    /**
     * Owned by the playback job, which opens, closes and nulls it in playFrames; stop only halts
     * it.
     */
    private SourceDataLine currentLine = null;

    private AudioPlayer() {}

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void play(List<short[]> frames, UUID messageId) {
        play(frames, messageId, 0);
    }

    /**
     * Plays from startFrame on; progress still counts over all the frames.
     */
    public void play(List<short[]> frames, UUID messageId, int startFrame) {
        // Starting a new playback stops the current one first; the single-thread executor then
        // runs the new job after the old loop exits, and only the newest job resets the state.
        if (playing) {
            stop();
        }
        // The token is taken before the empty check, so even a call with no frames supersedes an
        // older job and keeps that job from resetting state.
        int token = ++generation;

        if (frames == null || frames.isEmpty()) {
            Aplasmovoicemessages.LOGGER.warn("No frames to play");
            return;
        }

        playing = true;
        // Progress starts at startFrame. For example, startFrame 25 of 100 frames gives
        // getProgress 0.25 before any audio is written.
        currentFrame = startFrame;
        totalFrames = frames.size();
        currentMessageId = messageId;

        ChatVoiceRenderer.setCurrentlyPlaying(messageId);
        // The volume setting is read once, when the playback starts.
        float volume = ModConfig.get().playbackVolume;

        executor.submit(() -> {
            try {
                // The job waits 50 ms before opening the line; an interrupt only ends the wait
                // early.
                Thread.sleep(50);
            } catch (InterruptedException ignored) {}
            try {
                playFrames(frames, startFrame, volume, token);
            } catch (Exception e) {
                Aplasmovoicemessages.LOGGER.error("Playback error: {}", e.getMessage());
                e.printStackTrace();
            } finally {
                // Always resets state and the chat indicator, even when the line is unsupported or
                // playback throws, unless a newer playback has started.
                if (token == generation) onPlaybackFinished();
            }
        });
    }

    public void play(List<short[]> frames) {
        play(frames, null);
    }

    private void playFrames(List<short[]> frames, int startFrame, float volume, int token) {
        Aplasmovoicemessages.LOGGER.info("Playing {} frames via Java Sound API...", frames.size());

        // Signed PCM at 48000 Hz, 16-bit, one channel, 2-byte frames, little-endian, which matches
        // the bytes built by shortsToBytes.
        AudioFormat format = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            AudioRecorder.SAMPLE_RATE,
            16,
            1,
            2,
            AudioRecorder.SAMPLE_RATE,
            false
        );

        try {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

            if (!AudioSystem.isLineSupported(info)) {
                Aplasmovoicemessages.LOGGER.error("Audio line not supported");
                return;
            }

            currentLine = (SourceDataLine) AudioSystem.getLine(info);
            currentLine.open(format);
            currentLine.start();

            // The loop ends as soon as stop clears playing or a newer play raises the generation.
            for (int i = startFrame; i < frames.size() && playing && token == generation; i++) {
                currentFrame = i;
                short[] frame = frames.get(i);
                byte[] byteData = shortsToBytes(frame, volume);

                currentLine.write(byteData, 0, byteData.length);
            }

            // Only a job that finished normally drains the buffered audio; a stopped or replaced
            // job skips this and closes the line at once.
            if (playing && token == generation) {
                currentLine.drain();
            }

        } catch (LineUnavailableException e) {
            Aplasmovoicemessages.LOGGER.error("Audio line unavailable: {}", e.getMessage());
        } finally {
            // The line is released on every exit from the try, including a
            // LineUnavailableException.
            if (currentLine != null) {
                currentLine.stop();
                currentLine.close();
                currentLine = null;
            }
        }
    }

    private void onPlaybackFinished() {
        playing = false;
        currentFrame = 0;
        totalFrames = 0;
        currentMessageId = null;
        ChatVoiceRenderer.clearCurrentlyPlaying();
    }

    private byte[] shortsToBytes(short[] shorts, float volume) {
        // Little-endian split, e.g. 0x1234 gives bytes 0x34 then 0x12; each sample is scaled by the
        // volume first, so 1.0 leaves it unchanged.
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            short sample = (short) (shorts[i] * volume);
            bytes[i * 2] = (byte) (sample & 0xFF);
            bytes[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return bytes;
    }

    public void stop() {
        // Only a signal: the job sees the flag, leaves its loop, closes the line and resets state
        // in its finally block.
        playing = false;
        if (currentLine != null) {
            currentLine.stop();
        }
    }

    public void togglePlayback(List<short[]> frames, UUID messageId) {
        // Stops only when this same message is playing; for any other id, that message starts
        // instead.
        if (playing && messageId.equals(currentMessageId)) {
            stop();
        } else {
            play(frames, messageId);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPlaying(UUID messageId) {
        return playing && messageId != null && messageId.equals(currentMessageId);
    }

    public float getProgress() {
        // Zero frames means nothing is playing, so progress is 0 instead of a division by zero.
        if (totalFrames == 0) return 0;
        return (float) currentFrame / totalFrames;
    }

    public UUID getCurrentMessageId() {
        return currentMessageId;
    }
}
