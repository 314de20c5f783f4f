/*
 * Plasmo Voice client addon that feeds processed microphone audio into the recorder. The voice
 * library injects the client and calls onAddonInitialize, which stores this instance in a static
 * field, so isAvailable turns true only after both have happened. Each processed-capture event is
 * ignored unless the recorder is active. Non-empty mono frames are copied and then handed to the
 * recorder.
 */
package net.ixneno.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.audio.AudioRecorder;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.event.EventSubscribe;

@Addon(
    id = "pv-addon-voicemessages",
    name = "Voice Messages",
    version = "1.0.0",
    authors = "ExampleAuthor",
    scope = AddonLoaderScope.CLIENT
)
@Environment(EnvType.CLIENT)
public class VoicemessagesAddon implements AddonInitializer {

    @InjectPlasmoVoice
    private PlasmoVoiceClient voiceClient;

    private static VoicemessagesAddon instance;

    @Override
    public void onAddonInitialize() {
        instance = this;

        Aplasmovoicemessages.LOGGER.info("Voice Messages Addon initialized!");
    }

    @EventSubscribe
    public void onAudioCaptured(AudioCaptureProcessedEvent event) {
        // Checking first skips the copy entirely while nothing is being recorded.
        if (!AudioRecorder.getInstance().isRecording()) {
            return;
        }

        short[] processedSamples = event.getProcessed().getMono();

        if (processedSamples.length > 0) {
            // This copy detaches the data from the event's buffer before it reaches the recorder,
            // which copies it once more in addFrame.
            short[] samplesCopy = new short[processedSamples.length];

            for (int i = 0; i < processedSamples.length; i++) {
                samplesCopy[i] = processedSamples[i];
            }

            AudioRecorder.getInstance().addFrame(samplesCopy);
        }
    }

    public static VoicemessagesAddon getInstance() {
        return instance;
    }

    public PlasmoVoiceClient getVoiceClient() {
        return voiceClient;
    }

    /**
     * False before initialization, and also when injection left the client null.
     */
    public static boolean isAvailable() {
        return instance != null && instance.voiceClient != null;
    }
}
