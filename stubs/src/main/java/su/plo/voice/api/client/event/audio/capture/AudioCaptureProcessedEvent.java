// Stand-in for Plasmo Voice's AudioCaptureProcessedEvent: one captured frame after processing.
package su.plo.voice.api.client.event.audio.capture;

public class AudioCaptureProcessedEvent {
    private final ProcessedSamples processed;

    public AudioCaptureProcessedEvent(short[] mono) { this.processed = new ProcessedSamples(mono); }

    public ProcessedSamples getProcessed() { return processed; }

    public static final class ProcessedSamples {
        private final short[] mono;

        ProcessedSamples(short[] mono) { this.mono = mono; }

        public short[] getMono() { return mono; }
    }
}
