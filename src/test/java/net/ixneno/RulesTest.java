/*
 * Unit tests for plain client logic: the chat marker parser, the tracker that finds markers among
 * the lines drawn in a frame, the server config holder and the saved mod config. The tracker and
 * both configs keep static state, so each test resets that state before or after use.
 */
package net.ixneno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.ixneno.client.config.ModConfig;
import net.ixneno.client.config.ServerConfig;
import net.ixneno.client.util.MarkerParser;
import net.ixneno.client.util.MarkerParser.MessageType;
import net.ixneno.client.util.MarkerParser.VoiceMarkerData;
import net.ixneno.client.util.VoiceLineTracker;
import net.ixneno.client.util.VoiceLineTracker.Action;

class RulesTest {
    private static final UUID ID = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");

    @Test
    void markerParser() {
        // A marker has the form [VM:id:duration:name:type], may carry a fifth field for a
        // signature, and may have any text around it.
        assertEquals(Optional.of(new VoiceMarkerData(ID, 2.5f, "Bob", MessageType.GLOBAL, null)),
                MarkerParser.parse("\uD83D\uDD0A [VM:" + ID + ":2.5:Bob:G]"));
        // Spaces inside the id and the number, as left by line wrapping, are dropped, and the type
        // letter is also accepted in lower case.
        VoiceMarkerData split = MarkerParser.parse("<Al> [VM:0f1e2d3c-4b5a-6978- 8796-a5b4c3d2e1f0:1 .0:Al_1:p:ab12] x").orElseThrow();
        assertEquals(List.of(ID, 1.0f, "Al_1", MessageType.PRIVATE, "ab12"),
                List.of(split.messageId(), split.duration(), split.senderName(), split.type(), split.signature()));
        assertEquals(MessageType.LOCAL, MarkerParser.parse("[VM:" + ID + ":1:Bob:L]").orElseThrow().type());
        // Rejected inputs: an id that is not a UUID, a number with two dots, an unknown type
        // letter and text with no marker.
        for (String bad : List.of("[VM:1234:2.5:Bob:G]", "[VM:" + ID + ":1.2.3:Bob:G]", "[VM:" + ID + ":2:Bob:X]", "hello")) {
            assertTrue(MarkerParser.parse(bad).isEmpty(), bad);
        }
    }

    @Test
    void lineTrackerJoinsASplitMarkerAcrossFramesAndDropsItPastTheGap() {
        VoiceLineTracker.reset();
        VoiceLineTracker.reset();
        String head = "\uD83D\uDD0A [VM:" + ID + ":2.5:", tail = "Bob:G]";
        // A whole marker on one line becomes a widget at once, and the plain line drawn after it
        // is drawn as usual.
        assertEquals(Action.RENDER_WIDGET, VoiceLineTracker.process("[VM:" + ID + ":2.5:Bob:G]", 0, 312, 1f).action());
        assertEquals(Action.DRAW_NORMAL, VoiceLineTracker.process("hello", 0, 303, 1f).action());
        // A frame draws bottom-up: the tail first, the head last; the next frame's tail completes it.
        assertEquals(Action.DRAW_NORMAL, VoiceLineTracker.process(tail, 0, 294, 1f).action());
        assertEquals(Action.HIDE, VoiceLineTracker.process(head, 0, 285, 1f).action());
        VoiceLineTracker.reset();
        // The head seen in the previous frame outlasts this reset, so the tail now yields a widget
        // placed at the head's y of 285.
        VoiceLineTracker.Result widget = VoiceLineTracker.process(tail, 0, 294, 1f);
        assertEquals(List.of(Action.RENDER_WIDGET, 285, "Bob", MessageType.GLOBAL),
                List.of(widget.action(), widget.y(), widget.senderName(), widget.type()));
        assertEquals(Action.HIDE, VoiceLineTracker.process(head, 0, 285, 1f).action());
        VoiceLineTracker.reset();
        // 200 is 85 px above the head at 285, past the 30 px gap, so the pending marker is
        // dropped.
        assertEquals(Action.DRAW_NORMAL, VoiceLineTracker.process("far away", 0, 200, 1f).action(), "gap over 30 px");
        VoiceLineTracker.reset();
    }

    @Test
    void serverConfigTakesUpdatesAndResets() {
        ServerConfig.TypeConfig a = new ServerConfig.TypeConfig("[A]", 1, 2, 3, 4);
        // 59.9 s becomes 59 whole seconds, cut toward zero.
        ServerConfig.get().update(a, a, a, 59.9f);
        assertEquals(59, ServerConfig.get().getMaxDurationSeconds());
        assertEquals(a, ServerConfig.get().getConfig(MessageType.PRIVATE));
        // An update without a duration brings back the 60 s default.
        ServerConfig.get().update(a, a, a);
        assertEquals(60f, ServerConfig.get().getMaxDuration());
        ServerConfig.reset();
        assertEquals("[PM]", ServerConfig.get().getConfig(MessageType.PRIVATE).prefix());
        assertFalse(ServerConfig.get().isReceived());
    }

    @Test
    void modConfigKeepsSettingsAcrossSaveAndFreshLoad() throws Exception {
        InProcess.init();
        // The cached instance is cleared by reflection, so each get() reads the file again.
        java.lang.reflect.Field instance = ModConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            instance.set(null, null);
            ModConfig config = ModConfig.get();
            config.addToBlacklist("Bob");
            // A second spelling of the same name is ignored, which leaves one entry.
            config.addToBlacklist("BOB");
            config.playbackVolume = 0.3f;
            config.recordButtonSide = "left";
            config.previewX = 5;
            ModConfig.save();
            instance.set(null, null);
            ModConfig loaded = ModConfig.get();
            assertTrue(loaded.isBlacklisted("bob") && loaded.blacklist.size() == 1 && !loaded.isButtonRight());
            assertEquals(List.of(0.3f, 5), List.of(loaded.playbackVolume, loaded.previewX));
            loaded.removeFromBlacklist("BoB");
            assertTrue(loaded.blacklist.isEmpty());
            // Broken JSON makes the load fall back to the defaults.
            Files.writeString(InProcess.GAME_DIR.resolve("config/voicemessages.json"), "{not json");
            instance.set(null, null);
            assertTrue(ModConfig.get().isButtonRight() && ModConfig.get().playbackVolume == 1.0f, "unreadable: defaults");
        } finally {
            // Deleted and cleared so the shared game folder holds no config for later tests.
            Files.deleteIfExists(InProcess.GAME_DIR.resolve("config/voicemessages.json"));
            instance.set(null, null);
        }
    }
}
