package net.ixneno.client.command;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.network.ClientNetworkHandler;

/**
 * Client-side commands under /voicemsg. "play" and "toggle" take the same path and both only
 * request playback; "seek" parses its arguments and then does nothing.
 */
@Environment(EnvType.CLIENT)
public class VoiceMessageCommands {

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
                            requestPlay(idStr);
                            return 1;
                        })))
                .then(ClientCommandManager.literal("seek")
                    .then(ClientCommandManager.argument("id", StringArgumentType.string())
                        .then(ClientCommandManager.argument("pos", StringArgumentType.greedyString())
                            .executes(context -> {
                                // This always reports success and never reads "id" or "pos".
                                return 1;
                            })))));
        });
    }

    /**
     * Bad input never throws out of the command: a malformed id, or any exception from the
     * playback request, is caught and logged as an invalid UUID.
     */
    private static void requestPlay(String idStr) {
        try {
            UUID id = UUID.fromString(idStr);
            ClientNetworkHandler.requestPlayback(id);
        } catch (Exception e) {
            Aplasmovoicemessages.LOGGER.error("Invalid UUID: " + idStr);
        }
    }
}
