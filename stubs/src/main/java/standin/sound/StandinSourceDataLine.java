// Stand-in for a sound card's output line: takes 16-bit PCM at the format's real-time rate (with a
// 100 ms buffer), returns early once stopped, and writes each playback, open to close, to played.wav in
// the game folder.
package standin.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.loader.api.FabricLoader;

public class StandinSourceDataLine implements SourceDataLine {
    private final DataLine.Info info;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private AudioFormat format;
    private volatile boolean open;
    private volatile boolean running;
    private long framesWritten;
    private long playedBeforeStart;
    private long startNanos;

    StandinSourceDataLine(DataLine.Info info) { this.info = info; }

    /**
     * bufferSize is ignored and the buffer stays at 100 ms, though Java Sound takes it as a
     * request.
     */
    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }

    @Override
    public synchronized void open(AudioFormat format) throws LineUnavailableException {
        if (format.getSampleSizeInBits() != 16 || format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
            throw new LineUnavailableException("Only 16-bit signed PCM is supported");
        }
        this.format = format;
        written.reset();
        framesWritten = 0;
        playedBeforeStart = 0;
        open = true;
    }

    @Override public void open() throws LineUnavailableException { throw new LineUnavailableException("A format is needed"); }

    private synchronized long playedFrames() {
        if (!running) return playedBeforeStart;
        long elapsed = (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
        return Math.min(framesWritten, playedBeforeStart + elapsed);
    }

    private long bufferFrames() { return (long) (format.getFrameRate() / 10); }

    @Override
    public int write(byte[] b, int off, int len) {
        if (!open) throw new IllegalStateException("Line is not open");
        int frameSize = format.getFrameSize();
        // A partial frame at the end is left out of the write and of the count returned. Java
        // Sound throws IllegalArgumentException instead.
        len -= len % frameSize;
        synchronized (this) {
            written.write(b, off, len);
            framesWritten += len / frameSize;
        }
        while (running && framesWritten - playedFrames() > bufferFrames()) {
            sleep();
        }
        return len;
    }

    /**
     * This returns at once when the line is stopped. Java Sound's drain on a stopped line waits
     * until it runs and its queue empties.
     */
    @Override
    public void drain() {
        while (running && playedFrames() < framesWritten) sleep();
    }

    /**
     * Queued data stays unplayed and stays in the recording, where Java Sound's flush discards it.
     */
    @Override public synchronized void flush() { playedBeforeStart = playedFrames(); }

    @Override
    public synchronized void start() {
        if (!open || running) return;
        startNanos = System.nanoTime();
        running = true;
    }

    @Override
    public synchronized void stop() {
        if (!running) return;
        playedBeforeStart = playedFrames();
        running = false;
    }

    @Override
    public void close() {
        byte[] pcm;
        synchronized (this) {
            if (!open) return;
            stop();
            open = false;
            pcm = written.toByteArray();
        }
        try {
            Wav.write(FabricLoader.getInstance().getGameDir().resolve("played.wav"), pcm,
                    (int) format.getSampleRate(), format.getChannels(), 16);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write played.wav", e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override public boolean isOpen() { return open; }
    @Override public boolean isRunning() { return running; }
    @Override public boolean isActive() { return running && playedFrames() < framesWritten; }
    @Override public AudioFormat getFormat() { return format; }
    @Override public int getBufferSize() { return (int) bufferFrames() * format.getFrameSize(); }
    @Override public int available() { return (int) Math.max(0, bufferFrames() - (framesWritten - playedFrames())) * format.getFrameSize(); }
    @Override public int getFramePosition() { return (int) playedFrames(); }
    @Override public long getLongFramePosition() { return playedFrames(); }
    @Override public long getMicrosecondPosition() { return (long) (playedFrames() * 1e6 / format.getFrameRate()); }
    @Override public float getLevel() { return javax.sound.sampled.AudioSystem.NOT_SPECIFIED; }
    @Override public Line.Info getLineInfo() { return info; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}

}
