/*
 * Registers the /voicemsg client commands with Fabric's client command callback and routes each
 * one to a private helper that parses the id text as a UUID. Playback requests and seeks go to
 * ClientNetworkHandler, while toggle first asks the AudioPlayer singleton whether that UUID is
 * playing and stops it locally if so. Parse failures are only logged, and every command returns 1
 * whether or not its input was valid.
 */
package net.ixneno.client.command;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.audio.AudioPlayer;
import net.ixneno.client.network.ClientNetworkHandler;

/**
 * Client-side commands under /voicemsg: "play" requests playback, "toggle" stops the message if it
 * is the one playing and otherwise requests it, and "seek" plays it from a fraction of its length.
 */
@Environment(EnvType.CLIENT)
public class VoiceMessageCommands {

    /**
     * Adds a listener to the callback rather than registering directly, so the command tree is
     * built whenever the callback fires. For play and toggle, greedyString makes the id take the
     * rest of the line.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("voicemsg")
                .then(ClientCommandManager.literal("play")
                    .then(ClientCommandManager.argument("id", StringArgumentType.greedyString())
                        .executes(context -> {
                            String idStr = StringArgumentType.getString(context, "id");
                            requestPlay(idStr);
                            return 1;
                        })))
                .then(ClientCommandManager.literal("toggle")
                    .then(ClientCommandManager.argument("id", StringArgumentType.greedyString())
                        .executes(context -> {
                            String idStr = StringArgumentType.getString(context, "id");
                            togglePlay(idStr);
                            return 1;
                        })))
                .then(ClientCommandManager.literal("seek")
                    .then(ClientCommandManager.argument("id", StringArgumentType.string())
                        .then(ClientCommandManager.argument("pos", StringArgumentType.greedyString())
                            .executes(context -> {
                                // The id uses string(), so it ends at the first space unless
                                // quoted, and pos takes the rest of the line; for example "seek
                                // <uuid> 0.5" passes 0.5f.
                                seek(StringArgumentType.getString(context, "id"), StringArgumentType.getString(context, "pos"));
                                return 1;
                            })))));
        });
    }

    /**
     * Errors are logged and swallowed here rather than reported through the command result.
     */
    private static void requestPlay(String idStr) {
        try {
            UUID id = UUID.fromString(idStr);
            ClientNetworkHandler.requestPlayback(id);
        } catch (Exception e) {
            Aplasmovoicemessages.LOGGER.error("Invalid UUID: " + idStr);
        }
    }

    /**
     * Stops the message when it is the one playing, otherwise requests it, as a click on the chat
     * widget does.
     */
    private static void togglePlay(String idStr) {
        try {
            UUID id = UUID.fromString(idStr);
            // Only this id is checked, so toggling a different message while one plays takes the
            // request branch instead of stopping.
            if (AudioPlayer.getInstance().isPlaying(id)) {
                AudioPlayer.getInstance().stop();
            } else {
                ClientNetworkHandler.requestPlayback(id);
            }
        } catch (Exception e) {
            Aplasmovoicemessages.LOGGER.error("Invalid UUID: " + idStr);
        }
    }

    /**
     * The two parses are separate so a bad id logs and returns before the position is read, and
     * each failure gets its own message.
     */
    private static void seek(String idStr, String posStr) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (Exception e) {
            Aplasmovoicemessages.LOGGER.error("Invalid UUID: " + idStr);
            return;
        }
        try {
            // Surrounding whitespace is trimmed before parsing, so " 0.25 " gives 0.25f; only
            // NumberFormatException is caught here.
            ClientNetworkHandler.seekPlayback(id, Float.parseFloat(posStr.trim()));
        } catch (NumberFormatException e) {
            Aplasmovoicemessages.LOGGER.error("Invalid position: " + posStr);
        }
    }
}
