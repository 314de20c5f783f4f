// Stand-in for Plasmo Voice's client API: one client with an event bus and an addons loader.
package su.plo.voice.api.client;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.event.EventBus;

public interface PlasmoVoiceClient {
    EventBus getEventBus();

    static AddonsLoader getAddonsLoader() { return StandIn.LOADER; }

    static PlasmoVoiceClient getInstance() { return StandIn.CLIENT; }

    final class StandIn {
        private static final EventBus BUS = new EventBus();
        private static final PlasmoVoiceClient CLIENT = () -> BUS;
        private static final AddonsLoader LOADER = new AddonsLoader(CLIENT);
    }
}
