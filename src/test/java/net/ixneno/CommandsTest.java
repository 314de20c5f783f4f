/*
 * Drives the /voicemsg play, toggle and seek commands against one stored 4 s message in a separate
 * game process. It then checks the drawn time, the exact samples played and the error reported for
 * an id that is not a UUID.
 */
package net.ixneno;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path dir;

    @Test
    void playToggleAndSeek() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "voice Alex G " + game.wav("four.wav", 4));
            // The id is read from the server log line that reports the stored upload.
            String id = game.await("Stored (\\S+) from Alex").group(1);
            game.act("key 84", "type /voicemsg play " + id, "key 257");
            game.await("Requested playback: " + id);
            game.await("Download finished");
            game.act("key 84", "type /voicemsg toggle " + id, "key 257", "wait 100");
            assertTrue(game.screen().contains("▶"), "toggle stops the message that plays");
            game.act("key 84", "type /voicemsg toggle " + id, "key 257");
            game.await("Requested playback: " + id);
            // Seeking to 0.5 of a 4 s message jumps to 2 s.
            game.act("wait 300", "key 84", "type /voicemsg seek " + id + " 0.5", "key 257", "wait 30");
            assertTrue(game.screen().matches("(?s).* 2\\.[0-4]/4\\.0s\n.*"), "seek shows its point at once");
            game.act("wait 2300");
            short[] played = game.played();
            // Samples 96000 to 192000 at 48000 Hz cover 2 s to 4 s, so playback restarts at the
            // seek point and runs to the end.
            assertArrayEquals(Arrays.copyOfRange(GameSession.samples(4), 96000, 192000), played);
            game.act("key 84", "type /voicemsg toggle nope", "key 257", "key 84", "type /voicemsg seek nope 0.5", "key 257");
            game.await("Invalid UUID: nope");
            game.await("Invalid UUID: nope");
        }
    }
}
