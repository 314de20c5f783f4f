/*
 * Client startup: registers a record key binding, builds the message manager and its renderer,
 * registers commands, tries to load the Plasmo Voice addon, then hooks HUD, tick and disconnect
 * events and starts networking. The manager and renderer live in static fields behind static
 * getters, so they are null until onInitializeClient has run. Each HUD frame draws the renderer
 * and then the recording indicator. Each tick runs key handling before the manager's own tick. On
 * disconnect, server settings, playback, recording, the indicator and the recording widget are
 * reset.
 */
package net.ixneno.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.audio.AudioPlayer;
import net.ixneno.client.audio.AudioRecorder;
import net.ixneno.client.command.VoiceMessageCommands;
import net.ixneno.client.config.ModConfig;
import net.ixneno.client.config.ServerConfig;
import net.ixneno.client.manager.KeybindManager;
import net.ixneno.client.manager.VoiceMessageManager;
import net.ixneno.client.network.ClientNetworkHandler;
import net.ixneno.client.ui.RecordingIndicatorOverlay;
import net.ixneno.client.ui.VoiceMessagesRenderer;
import net.ixneno.client.ui.VoiceRecordingWidget;
import net.ixneno.client.ui.VoiceWidgetHolder;

import su.plo.voice.api.client.PlasmoVoiceClient;

@Environment(EnvType.CLIENT)
public class AplasmovoicemessagesClient implements ClientModInitializer {
	/**
	 * Static so other classes can read the binding; it is null until onInitializeClient registers
	 * it.
	 */
	public static class_304 RECORD_KEY;

    private static VoiceMessageManager messageManager;
    private static VoiceMessagesRenderer renderer;

    @Override
    public void onInitializeClient() {
        Aplasmovoicemessages.LOGGER.info("Voice Messages - Client initializing...");

        // 86 = V key
        RECORD_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.voicemessages.record",
            class_3675.class_307.field_1668,
            86,
            "key.categories.misc"
        ));

        messageManager = new VoiceMessageManager();
        // The renderer gets this same manager instance, so the manager has to be built first.
        renderer = new VoiceMessagesRenderer(messageManager);

        VoiceMessageCommands.register();

        // Any exception from loading the addon is logged and swallowed, so client setup goes on
        // without voice capture.
        try {
            VoicemessagesAddon addon = new VoicemessagesAddon();
            PlasmoVoiceClient.getAddonsLoader().load(addon);
            Aplasmovoicemessages.LOGGER.info("Plasmo Voice addon registered!");
        } catch (Exception e) {
            Aplasmovoicemessages.LOGGER.error("Failed to register Plasmo Voice addon: {}", e.getMessage());
        }

        // The handlers use renderer and messageManager, so they are registered only after both
        // exist.
        registerEvents();

        ClientNetworkHandler.init();

        Aplasmovoicemessages.LOGGER.info("Voice Messages - Client initialized!");
    }

    private void registerEvents() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            renderer.render(context);
            // Рендерим индикатор записи
            RecordingIndicatorOverlay.setEnabled(ModConfig.get().showRecordingIndicator);
            RecordingIndicatorOverlay.render(context);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            KeybindManager.tick(client);
            messageManager.tick();
        });

        // Полный сброс состояния при выходе с сервера.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ServerConfig.reset();

            // Останавливаем воспроизведение
            AudioPlayer.getInstance().stop();

            // Останавливаем запись если активна
            if (AudioRecorder.getInstance().isRecording()) {
                AudioRecorder.getInstance().stopRecordingWithoutPlayback();
            }

            RecordingIndicatorOverlay.setActive(false);

            // Сбрасываем Voice Widget
            VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
            if (widget != null) {
                // The widget is reset and then removed from the holder, so a later connection does
                // not reuse it.
                widget.reset();
                VoiceWidgetHolder.setWidget(null);
            }

            Aplasmovoicemessages.LOGGER.info("Disconnected — reset server config and state");
        });
    }

    public static VoiceMessageManager getMessageManager() {
        return messageManager;
    }

    public static VoiceMessagesRenderer getRenderer() {
        return renderer;
    }
}
