/*
 * End-to-end chat tests that drive a separate game process through GameSession actions and check
 * drawn texts, output lines and played samples. They cover server-sent prefixes, colours and
 * length limits that last only until disconnect, chat marker lines turned into inline players, the
 * filtering of blacklisted private senders, cleanup on disconnect and the logging of a server
 * error reply. Config files are written into the temporary game folder before each session starts,
 * because the game reads them at startup.
 */
package net.ixneno;

import static net.ixneno.GameSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatTest {
    @TempDir
    Path dir;

    @Test
    void serverConfigAppliesUntilDisconnect() throws Exception {
        // The server properties override the global prefix, its colour and the recording limit of
        // 12 s.
        file(dir, "voicemessages-server.properties", "global.prefix=[World]\nglobal.prefixColor=#123456\nmaxDuration=12\n");
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "voice Alex G " + game.wav("hello.wav", 0.2), "wait 300", "key 84", "click " + MIC);
            String screen = game.screen();
            // The first drawn text is the prefix at x 4, y 312 in the configured colour, and the
            // REC bar reads 0/12.
            assertTrue(screen.startsWith("4 312 FF123456 [World] \n") && screen.contains("0/12"), screen);
            game.act("key 256", "disconnect", "key 84", "click " + MIC);
            screen = game.screen();
            // After the disconnect the defaults return: the [G] prefix in its default colour and a
            // 60 s limit.
            assertTrue(screen.startsWith("4 312 FF55FF55 [G] \n") && screen.contains("0/60"), screen);
        }
    }

    @Test
    void markerLinesBecomePlayersThatPlayAndStop() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            game.act("join Steve", "voice Bernardino G " + game.wav("hello.wav", 0.2), "wait 300");
            String screen = game.screen();
            // The marker line is drawn as a prefix line, a sender line and wrapped player lines
            // ending in the 0.2 s duration.
            assertTrue(screen.matches("4 303 \\w+ \\[Global] \n46 303 \\w+ Bernardino: \n.*▶\n.* 0\\.2s\n"), "wrapped: " + screen);
            game.act("key 84", "type first line", "key 257", "key 84", "type look [> here", "key 257", "wait 100");
            screen = game.screen();
            // The two typed lines now sit below the player, which moved up to y 285, and a typed
            // line with bracket text still hides nothing above it.
            assertTrue(screen.startsWith("4 285 FF00AAAA [Global] \n") && screen.endsWith("4 303 FFFFFFFF <Steve> first line\n"), "a line with a trigger hides no line above it: " + screen);
        }
        try (GameSession game = new GameSession(dir)) {
            Path hello = game.wav("hello.wav", 1);
            game.act("join Steve", "key 84", "type older line", "key 257");
            // Four markers from senders with names of different lengths, between an older and a
            // newer plain line.
            for (String sender : List.of("Anna", "Bernardino", "Bartholomeus", "Maximilianjohann")) game.act("voice " + sender + " G " + hello);
            game.act("key 84", "type newer line", "key 257", "wait 300", "key 84", "move 60 286");
            String screen = game.screen();
            // Each sender label sits at x 46 on its marker's first line, and a name too long for
            // the width is cut to ten characters plus two dots.
            assertEquals("231 Anna 240 Bernardino 258 Bartholomeus 285 Maximilian..", Pattern.compile("(?m)^46 (\\d+) FFFFFF55 (.*): $")
                    .matcher(screen).results().map(m -> m.group(1) + " " + m.group(2)).collect(Collectors.joining(" ")), "one player on each marker's first line: " + screen);
            assertTrue(screen.contains("4 222 FFFFFFFF <Steve> older line\n") && screen.contains("4 312 FFFFFFFF <Steve> newer line\n"), screen);
            // The full long name still appears elsewhere, and no raw marker text or closing
            // bracket is drawn.
            assertTrue(screen.contains(" Maximilianjohann\n") && !screen.contains("VM") && !screen.contains("]\n"), screen);
            game.act("click 100 287");
            // 96000 bytes is one second of 16-bit mono audio at 48000 Hz.
            game.await("Download finished: 96000 bytes");
            game.act("wait 300");
            // While it plays, the widget shows the stop glyph and a position from 0.1 to 0.5 out
            // of 1.0 s.
            assertTrue(game.screen().matches("(?s).*■\n.* 0\\.[1-5]/1\\.0s\n.*"));
            game.act("click 100 287", "wait 100");
            assertTrue(game.screen().contains("▶"));
            // Fewer than 48000 samples means less than the full second reached the sound device.
            assertTrue(game.played().length < 48000, "the second click stopped it");
        }
    }

    @Test
    void privateMessagesFromBlacklistedPlayersNeverReachChat() throws Exception {
        // The blacklist entry is lower case while the sender is Bob, so the match ignores case.
        file(dir, "config/voicemessages.json", "{\"blacklist\": [\"bob\"]}");
        try (GameSession game = new GameSession(dir)) {
            Path hello = game.wav("hello.wav", 0.2);
            game.act("join Steve", "voice Bob P " + hello, "voice Alex P " + hello, "wait 300");
            String screen = game.screen();
            assertTrue(screen.contains("Alex: ") && !screen.contains("Bob"), screen);
            game.act("voice Bob G " + hello, "wait 300");
            assertTrue(game.screen().contains("Bob: "), "only private messages are filtered");
        }
    }

    @Test
    void disconnectStopsPlaybackAndRecordingAndResetsConfig() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            // A 2 s message is started by clicking its chat line; recording then starts and chat
            // closes, which leaves the REC indicator on screen.
            game.act("join Steve", "voice Alex G " + game.wav("hello.wav", 2), "wait 300", "key 84", "click " + CHAT_LINE);
            game.await("Download finished");
            game.act("wait 300", "click " + MIC, "key 256", "wait 100");
            assertTrue(game.screen().contains("REC"));
            game.act("disconnect", "wait 300");
            game.await("Disconnected");
            // 96000 samples is the full 2 s at 48000 Hz, so fewer means the disconnect cut
            // playback short.
            assertTrue(game.played().length < 96000, "playback stopped");
            assertFalse(game.screen().contains("REC"), "indicator off");
            game.act("key 84");
            String screen = game.screen();
            // No "0/" counter means no recording bar is drawn and the server limit is gone.
            assertTrue(screen.contains("[G] ") && !screen.contains("0/"), "widget idle, defaults back: " + screen);
        }
    }

    @Test
    void serverErrorIsLogged() throws Exception {
        try (GameSession game = new GameSession(dir)) {
            // Asking to play an id that the server does not hold makes it reply with an error,
            // which the client logs.
            game.act("join Steve", "key 84", "type /voicemsg play 00000000-0000-0000-0000-000000000001", "key 257");
            game.await("Server error: Voice message not found: 00000000-0000-0000-0000-000000000001");
        }
    }
}
