// Stand-in for a sound card: a Java Sound mixer provider whose one mixer gives 16-bit PCM output lines.
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandinMixerProvider extends MixerProvider {
    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{StandinMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(StandinMixer.INFO)) throw new IllegalArgumentException("Unknown mixer " + info);
        return StandinMixer.INSTANCE;
    }
}
