/*
 * Records a clip through GameSession, sends it, and checks the log lines and screen text it
 * reports. The static record helper clicks MIC, feeds a WAV file as microphone input, waits and
 * clicks REC_BAR. Each test joins as Steve and presses key 84 before recording. One test sends on
 * GLOBAL and then LOCAL and checks the stored size, chunk count and chat lines; the other picks
 * private recipients from the player list.
 */
package net.ixneno;

import static net.ixneno.GameSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SendTest {
    @TempDir
    Path dir;

    private static void record(GameSession game, Path speech) throws Exception {
        game.act("click " + MIC, "mic " + speech, "wait 600", "click " + REC_BAR);
    }

    @Test
    void sendsGlobalAndLocalAsUploadStartAndChunks() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            Path speech = game.wav("speech.wav", 0.5);
            game.act("join Steve", "key 84");
            // Each row holds the button to click, the type expected in the Stored log line and the
            // tag expected in chat.
            for (String[] type : new String[][]{{GLOBAL, "GLOBAL", "Global"}, {LOCAL, "LOCAL", "Local"}}) {
                record(game, speech);
                int frames = Integer.parseInt(game.await("Frames: (\\d+)").group(1));
                game.act("click " + type[0]);
                Matcher stored = game.await("Stored \\S+ from Steve: (\\w+), .* (\\d+) bytes in (\\d+) chunk");
                assertEquals(type[1], stored.group(1));
                assertEquals(frames * 960 * 2, Integer.parseInt(stored.group(2)));
                // The chunk count is the byte count divided by 30000 and rounded up: 25 frames
                // give 25 * 960 * 2 = 48000 bytes, and (48000 + 29999) / 30000 = 2 chunks.
                assertEquals((frames * 960 * 2 + 29999) / 30000, Integer.parseInt(stored.group(3)));
                game.act("wait 200");
                String chat = game.screen();
                assertTrue(chat.matches("(?s).*4 312 \\w+ \\[" + type[2] + "] \n\\d+ 312 \\w+ Steve: \n.*"), chat);
            }
        }
    }

    @Test
    void sendsPrivateThroughThePlayerList() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            Path speech = game.wav("speech.wav", 0.3);
            game.act("join Steve Jon Ivy Hal Gus Finn Eve Dave Carl Bob Alex", "key 84");
            record(game, speech);
            game.act("click " + PRIVATE);
            String list = game.screen();
            // Steve, the sender, is left out of the list. The rows start at Alex right under
            // Search... and reach Hal, but Ivy appears only after one scroll step, which also
            // drops Alex.
            assertTrue(list.contains("Search...\n580 226 FFCCCCCC Alex\n") && list.contains("Hal\n") && !list.contains("Ivy"), list);
            assertFalse(list.contains("Steve\n"));
            game.act("scroll 600 280 -1");
            list = game.screen();
            assertTrue(list.contains("Ivy\n") && !list.contains("Alex\n"), list);
            game.act("type a");
            list = game.screen();
            // Typing a must leave exactly four rows at the end of the screen: Alex, Carl, Dave and
            // Hal. Alex matches only by its capital A, so the filter ignores case.
            assertTrue(list.matches("(?s).* a_\n(\\d+ \\d+ \\w+ (Alex|Carl|Dave|Hal)\n){4}"), list);
            game.act("key 259");
            assertTrue(game.screen().contains("Search..."), "Backspace empties the search");
            game.act("key 256");
            assertTrue(game.screen().contains("PRIVATE ▼"), "Esc closes the list");
            // Dave is the only name containing da, so key 257 sends to him without a click.
            game.act("click " + PRIVATE, "type da", "key 257");
            game.await("Stored \\S+ from Steve: PRIVATE to Dave");
            record(game, speech);
            game.act("click " + PRIVATE, "click 600 302"); // Gus's row, drawn over the preview's drag bar
            game.await("Stored \\S+ from Steve: PRIVATE to Gus");
        }
    }
}
