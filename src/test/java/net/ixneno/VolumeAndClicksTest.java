/*
 * Checks playback and click handling through GameSession, writing config/voicemessages.json before
 * a session starts wherever a test needs settings. One test compares played samples with the input
 * at half volume. One checks which incoming private messages start playback by themselves. One
 * checks that chat voice lines ignore clicks while the recording widget is open. The last checks
 * that a click near a long blacklist only reaches Done.
 */
package net.ixneno;

import static net.ixneno.GameSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VolumeAndClicksTest {
    @TempDir
    Path dir;

    @Test
    void playbackVolumeScalesSamples() throws Exception {
        file(dir, "config/voicemessages.json", "{\"playbackVolume\": 0.5}");
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "voice Alex G " + game.wav("hello.wav", 0.2), "wait 300", "key 84", "click " + CHAT_LINE, "wait 600");
            short[] played = game.played(), input = GameSession.samples(0.2);
            // Every 997th sample must equal the input scaled by 0.5 and cast to short, which
            // truncates toward zero: 1001 gives 500 and -1001 gives -500.
            for (int i = 0; i < input.length; i += 997) assertEquals((short) (input[i] * 0.5f), played[i]);
        }
    }

    @Test
    void privateMessagesAutoPlayWhenEnabledUnlessBlacklisted() throws Exception {
        file(dir, "config/voicemessages.json", "{\"autoplayPrivate\": true, \"blacklist\": [\"Bob\"]}");
        try (GameSession game = new GameSession(dir)) {
            Path hello = game.wav("hello.wav", 0.2);
            game.act("join Steve", "voice Bob P " + hello, "voice Alex G " + hello, "voice Alex P " + hello);
            String id = game.await("Stored (\\S+) from Alex: PRIVATE").group(1);
            // Bob is blacklisted and Alex's G message is not private, so the first playback
            // request must be for Alex's P message.
            assertTrue(game.await("Requested playback: (\\S+)").group(1).equals(id), "only Alex's private message");
            game.await("Download finished");
        }
        // A second session with an empty config must not autoplay a private message.
        file(dir, "config/voicemessages.json", "{}");
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "voice Alex P " + game.wav("hello.wav", 0.2), "wait 300");
            assertFalse(game.saw("Requested playback"), "off by default");
        }
    }

    @Test
    void chatVoiceWidgetsIgnoreClicksWhileRecordingWidgetIsExpanded() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "voice Alex G " + game.wav("hello.wav", 0.2), "wait 300", "key 84",
                    "click " + MIC, "mic " + dir.resolve("hello.wav"), "wait 400", "click " + REC_BAR, "click " + CHAT_LINE);
            assertFalse(game.saw("Requested playback"));
            // Once DELETE is clicked, the same chat click must start playback.
            game.act("click " + DELETE, "click " + CHAT_LINE);
            game.await("Requested playback");
        }
    }

    @Test
    void hiddenBlacklistRowsCannotBeRemoved() throws Exception {
        file(dir, "config/voicemessages.json", "{\"blacklist\": [\"A\", \"B\", \"C\", \"D\", \"E\"]}");
        try (GameSession game = new GameSession(dir)) {
            // The click at 395 340 must reach Done and close the screen, leaving E, the last of
            // the five entries, in the blacklist.
            game.act("modmenu", "click 395 340");
            game.screen();
            assertEquals("none", game.openScreen, "Done closes the screen");
            assertTrue(game.savedConfig().contains("\"E\""), "nothing was removed");
        }
    }
}
