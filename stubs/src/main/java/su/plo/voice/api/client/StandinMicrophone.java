// Stand-in for Plasmo Voice's microphone capture: plays a 48 kHz 16-bit mono WAV file into the event bus
// as one AudioCaptureProcessedEvent of 960 samples every 20 ms, until the file ends.
package su.plo.voice.api.client;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.sound.Wav;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;

public final class StandinMicrophone {
    private static final int FRAME = 960;
    private static final ScheduledExecutorService CAPTURE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Voice capture");
        t.setDaemon(true);
        return t;
    });
    private static ScheduledFuture<?> current;

    private StandinMicrophone() {}

    public static synchronized void capture(Path file) throws IOException {
        short[] samples = Wav.readMono16(file);
        if (current != null) current.cancel(false);
        int[] position = {0};
        current = CAPTURE.scheduleAtFixedRate(() -> {
            if (position[0] >= samples.length) throw new IllegalStateException("end of capture"); // ends the schedule
            short[] frame = Arrays.copyOfRange(samples, position[0], Math.min(samples.length, position[0] + FRAME));
            position[0] += FRAME;
            PlasmoVoiceClient.getInstance().getEventBus().fire(new AudioCaptureProcessedEvent(frame));
        }, 0, 20, TimeUnit.MILLISECONDS);
    }
}
