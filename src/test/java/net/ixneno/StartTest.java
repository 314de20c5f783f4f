/*
 * Starts a GameSession and waits for the startup log lines of each entrypoint. It then checks a
 * client command, the server config received on join, and the recording indicator on screen. The
 * second test starts with the datagen flag and checks the pack it logs.
 */
package net.ixneno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void entrypointsRegisterKeyCommandsAddonEventsAndChannel() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            game.await("Common initialized");
            game.await("Registered key binding key\\.voicemessages\\.record \\(key 86\\)");
            game.await("Voice Messages Addon initialized!");
            game.await("Plasmo Voice addon registered!");
            game.await("Client initialized!");
            // A malformed id given to /voicemsg play must be reported in the log.
            game.act("key 84", "type /voicemsg play not-a-uuid", "key 257");
            game.await("Invalid UUID: not-a-uuid");
            game.act("join Steve", "wait 300");
            game.await("Received server config: global='\\[Global\\]'");
            game.act("key 84", "click " + GameSession.MIC, "key 256", "wait 100");
            assertTrue(game.screen().contains("REC"), "the HUD callback draws the indicator");
        }
    }

    @Test
    void dataGenerationCreatesItsPack() throws Exception {
        try (GameSession game = new GameSession(dir, "-Dfabric-api.datagen")) {
            game.await("Data generation: pack voicemessages with 0 providers, nothing written");
            game.await("Data generation done: 1 pack");
        }
    }
}
