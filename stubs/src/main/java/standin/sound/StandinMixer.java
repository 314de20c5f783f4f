// Stand-in for a sound card's mixer: hands out StandinSourceDataLine for 16-bit signed PCM.
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class StandinMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "standin", "Writes what it plays to played.wav", "1.0") {};
    static final StandinMixer INSTANCE = new StandinMixer();

    private static final AudioFormat PCM16 = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, javax.sound.sampled.AudioSystem.NOT_SPECIFIED, 16,
            javax.sound.sampled.AudioSystem.NOT_SPECIFIED, javax.sound.sampled.AudioSystem.NOT_SPECIFIED, javax.sound.sampled.AudioSystem.NOT_SPECIFIED, false);
    private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, PCM16);

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[]{LINE_INFO}; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

    @Override
    public boolean isLineSupported(Line.Info info) {
        if (!info.getLineClass().isAssignableFrom(SourceDataLine.class) && !SourceDataLine.class.isAssignableFrom(info.getLineClass())) return false;
        if (info instanceof DataLine.Info dataInfo) {
            for (AudioFormat f : dataInfo.getFormats()) {
                if (!f.matches(PCM16)) return false;
            }
        }
        return true;
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return new StandinSourceDataLine(LINE_INFO);
    }

    @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? javax.sound.sampled.AudioSystem.NOT_SPECIFIED : 0; }
    /**
     * This is always empty, though a Java Sound mixer lists its open source lines. Lines that
     * getLine hands out are not tracked.
     */
    @Override public Line[] getSourceLines() { return new Line[0]; }
    @Override public Line[] getTargetLines() { return new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    @Override public void open() {}
    @Override public void close() {}
    @Override public boolean isOpen() { return true; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
    /**
     * Listeners are dropped, so no OPEN or CLOSE events are sent. Java Sound lines notify their
     * listeners.
     */
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}

}
