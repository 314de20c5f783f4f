/*
 * Opens the settings screen through the modmenu command and checks the saved config after each
 * change. The changes are clicks on five controls, a drag that sets the playback volume, and
 * blacklist entries added, refused and removed. The test ends by pressing Done, which must return
 * to the chat screen.
 */
package net.ixneno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    @TempDir
    Path dir;

    @Test
    void modMenuScreenSavesEverySettingAndReturnsToParent() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            game.act("key 84", "modmenu");
            assertTrue(game.screen().contains("259 20 FFFFFFFF Voice Messages Settings"));
            game.act("click 320 62", "click 320 170", "click 320 206", "click 320 242", "click 270 132");
            assertTrue(game.savedConfig().matches("(?s).*\"left\".*0\\.25.*\"showNotification\": false,\\s+\"autoplayPrivate\": true,"
                    + "\\s+\"showRecordingIndicator\": false.*"), game.savedConfig());
            game.act("press 270 132", "move 370 132", "release 370 132");
            assertTrue(game.savedConfig().contains("\"playbackVolume\": 0.75"));
            game.act("click 230 278", "key 257");
            assertTrue(game.screen().contains("Empty!"));
            // Adding BOB after Bob must be refused, so duplicates match ignoring case; alex is
            // added by a click instead of key 257.
            game.act("type Bob", "key 257", "type alex", "click 370 278", "type BOB", "key 257");
            String screen = game.screen();
            assertTrue(screen.contains("Already added!") && screen.contains("• Bob\n") && screen.contains("• alex\n"), screen);
            // This removes Bob, the first row, which leaves alex as the only blacklist entry.
            game.act("click 395 296");
            assertTrue(game.savedConfig().matches("(?s).*\"blacklist\": \\[\\s+\"alex\"\\s+].*"), game.savedConfig());
            game.act("click 320 342");
            game.screen();
            assertEquals("class_408", game.openScreen, "Done returns to the chat screen");
        }
    }
}
