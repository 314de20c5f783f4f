/*
 * Recording and preview tests that drive a separate game process, with WAV files given through the
 * mic action. They check that frames are kept only between starting and stopping a recording, and
 * that the server's maxDuration ends a recording and sizes the REC bar. They also check that the
 * preview plays, deletes and stores its dragged position in the JSON config, that labels follow
 * the game language, and that a recording indicator shows while chat is closed.
 */
package net.ixneno;

import static net.ixneno.GameSession.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordingTest {
    @TempDir
    Path dir;

    @Test
    void recordsOnlyWhileRecordingThenPreviewsWithWaveform() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            Path speech = game.wav("speech.wav", 0.6);
            // The sound is given and runs out before recording starts, so stopping keeps no
            // frames.
            game.act("join Steve", "key 84", "mic " + speech, "wait 800", "click " + MIC, "click " + REC_BAR);
            game.await("Recording stopped\\. Duration: .*, Frames: 0");
            assertTrue(game.screen().isEmpty() || !game.screen().contains("GLOBAL"), "no frames: back to idle");
            game.act("click " + MIC, "mic " + speech, "wait 800", "click " + REC_BAR);
            // 0.6 s of audio gives 30 frames of 20 ms each.
            assertEquals("30", game.await("Recording stopped\\. Duration: .*, Frames: (\\d+)").group(1));
            String preview = game.screen();
            assertTrue(preview.contains("GLOBAL") && preview.contains("LOCAL") && preview.contains("PRIVATE ▼"), preview);
        }
    }

    @Test
    void serverMaxDurationEndsRecordingByItself() throws Exception {
        GameSession.file(dir, "voicemessages-server.properties", "maxDuration=1\n");
        try (GameSession game = new GameSession(dir)) {
            Path mic = game.wav("long.wav", 3);
            game.act("join Steve", "wait 300", "key 84", "click " + MIC, "mic " + mic, "wait 100");
            // The bar shows the elapsed seconds over the 1 s server limit.
            assertTrue(game.screen().matches("(?s).* [01]/1\n.*"), "the REC bar shows the server's limit");
            game.act("wait 1500");
            // The 3 s input is cut at the 1 s limit with no click.
            game.await("Recording stopped\\. Duration: 1\\.");
            game.act("wait 100");
            assertTrue(game.screen().contains("GLOBAL"), "the preview follows the limit");
        }
    }

    @Test
    void previewPlaysDeletesAndKeepsDraggedPosition() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "key 84", "click " + MIC, "mic " + game.wav("speech.wav", 0.5), "wait 700",
                    "click " + REC_BAR, "click " + PLAY, "wait 50");
            // || is the play button's stop label while the preview plays.
            assertTrue(game.screen().contains("||"), "the play button turns into stop");
            game.act("click " + PLAY, "wait 100");
            assertTrue(game.screen().contains("466 311 FFFFFFFF >"), "and stops");
            // Plays again and waits past the 0.5 s length, then drags the panel 100 px left and
            // 100 px up.
            game.act("click " + PLAY, "wait 900", "press 500 300", "move 400 200", "wait 100", "release 400 200", "wait 100");
            // The first 24000 played samples are the whole 0.5 s recording.
            assertArrayEquals(GameSession.samples(0.5), java.util.Arrays.copyOf(game.played(), 24000));
            // Releasing the drag writes the panel's new position to the config file.
            assertTrue(game.savedConfig().contains("\"previewX\": 356") && game.savedConfig().contains("\"previewY\": 198"),
                    game.savedConfig());
            game.act("click 524 212", "wait 100");
            // The X button at the panel's new place discards the recording and closes the preview.
            assertFalse(game.screen().contains("GLOBAL"), "X deletes the recording");
            game.act("click " + MIC, "mic " + game.wav("again.wav", 0.3), "wait 500", "click " + REC_BAR, "wait 100");
            // The new preview opens at the saved position, with its GLOBAL label at 368, 227,
            // which is 12 and 29 px in from the stored 356, 198.
            assertTrue(game.screen().contains("368 227 FF55AA55 GLOBAL"), "the next preview opens where it was dragged");
            game.act("modmenu", "click 380 98", "click 320 342", "wait 100");
            // Reset sets the position back to null, and Gson leaves null fields out of the file by
            // default.
            assertFalse(game.savedConfig().contains("previewX"), "Reset clears the position");
        }
    }

    @Test
    void labelsFollowTheGameLanguage() throws Exception {
        // options.txt sets the Russian language before the session starts.
        GameSession.file(dir, "options.txt", "lang:ru_ru\n");
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve Alex", "key 84", "click " + MIC, "mic " + game.wav("speech.wav", 0.3), "wait 100");
            // The REC label is drawn in Russian.
            assertTrue(game.screen().contains(" ЗАПИСЬ\n"));
            game.act("wait 400", "click " + REC_BAR, "click " + PRIVATE);
            // Choosing PRIVATE shows the player search label in Russian.
            assertTrue(game.screen().contains(" Поиск...\n"));
        }
    }

    @Test
    void indicatorWhileChatClosedThenPreviewOnReopen() throws Exception {
        GameSession.file(dir, "voicemessages-server.properties", "maxDuration=1\n");
        try (GameSession game = new GameSession(dir)) {
            Path mic = game.wav("long.wav", 2);
            game.act("join Steve", "wait 300", "key 84", "click " + MIC, "mic " + mic, "key 256", "wait 100");
            // With chat closed, the indicator shows REC and an elapsed 0 or 1 s.
            assertTrue(game.screen().matches("(?s).*REC\n.*[01]s\n.*"));
            game.act("wait 1400");
            String done = game.screen();
            // Once the 1 s limit stops the recording, the indicator shows DONE with the length.
            assertTrue(done.matches("(?s).*DONE [12]s\n.*"), done);
            game.act("key 84", "wait 100");
            String reopened = game.screen();
            assertTrue(reopened.contains("GLOBAL"), "the preview comes back with chat: " + reopened);
        }
        // The indicator setting is turned off in the saved config before the second session
        // starts.
        GameSession.file(dir, "config/voicemessages.json", "{\"showRecordingIndicator\": false}");
        try (GameSession game = new GameSession(dir)) {
            game.act("key 84", "click " + MIC, "key 256", "wait 100");
            assertFalse(game.screen().contains("REC"));
        }
    }
}
