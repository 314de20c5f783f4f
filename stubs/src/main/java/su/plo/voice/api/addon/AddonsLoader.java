// Stand-in for Plasmo Voice's addons loader: injects @InjectPlasmoVoice fields, calls
// onAddonInitialize(), then registers the addon itself as an event listener.
package su.plo.voice.api.addon;

import java.lang.reflect.Field;

import org.slf4j.LoggerFactory;

import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;

public class AddonsLoader {
    private final PlasmoVoiceClient voiceClient;

    public AddonsLoader(PlasmoVoiceClient voiceClient) { this.voiceClient = voiceClient; }

    public void load(Object addon) {
        Addon info = addon.getClass().getAnnotation(Addon.class);
        if (info == null) throw new IllegalArgumentException(addon.getClass() + " is not annotated with @Addon");
        if (info.scope() == AddonLoaderScope.SERVER) throw new IllegalArgumentException("Addon " + info.id() + " is server-only");
        for (Field field : addon.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(InjectPlasmoVoice.class) && field.getType().isInstance(voiceClient)) {
                try {
                    field.setAccessible(true);
                    field.set(addon, voiceClient);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (addon instanceof AddonInitializer initializer) initializer.onAddonInitialize();
        voiceClient.getEventBus().register(addon);
        LoggerFactory.getLogger("PlasmoVoice").info("Loaded addon {} {}", info.id(), info.version());
    }
}
