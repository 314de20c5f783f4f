/*
 * Unit tests for the message list, a single widget's playback clock and the chat text built for a
 * widget, run without a game client. Together they pin down the 50-entry cap with newest-first
 * order, the 0.05 s advance per tick, the stop at a message's end and the click commands carried
 * in the text.
 */
package net.ixneno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.ixneno.client.manager.VoiceMessageManager;
import net.ixneno.client.ui.VoiceMessageWidget;
import net.ixneno.client.util.VoiceMessageTextBuilder;
import net.minecraft.class_2561;

class ApiTest {
    @Test
    void managerKeepsNewestFiftyAndPlaysOneAtATime() {
        VoiceMessageManager manager = new VoiceMessageManager();
        List<VoiceMessageWidget> added = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            added.add(new VoiceMessageWidget(UUID.randomUUID(), 1f, "P" + i));
            manager.addWidget(added.get(i));
        }
        // 51 widgets go into a list capped at 50, so the newest sits first and the first one added
        // is evicted.
        assertEquals(50, manager.getWidgets().size());
        assertEquals(added.get(50), manager.getWidgets().get(0));
        assertNull(manager.getWidgetById(added.get(0).getMessageId()), "the oldest is evicted");
        // Playing a second widget stops the first, so at most one plays at a time.
        manager.play(added.get(1));
        manager.play(added.get(2));
        assertFalse(added.get(1).isPlaying());
        manager.tick();
        // One tick moves the playing widget from 0 to 0.05 s.
        assertEquals(0.05f, added.get(2).getCurrentTime(), 1e-6);
        manager.stop(added.get(2));
        assertFalse(added.get(2).isPlaying());
    }

    @Test
    void widgetTicksPausesAndSeeks() {
        // With a duration of 0.12 s, one tick from 0 gives 0.05; after the seek to 0.1, the next
        // tick would reach 0.15, past 0.12, so playback ends and progress returns to 0.
        VoiceMessageWidget w = new VoiceMessageWidget(UUID.randomUUID(), 0.12f, "Bob");
        w.togglePlayback();
        w.tick();
        w.togglePlayback();
        assertEquals(0.05f, w.getCurrentTime(), 1e-6, "pause keeps the time");
        w.play();
        w.seekTo(0.1f);
        // The current time prints with one decimal and an s suffix.
        assertEquals("0.1s", w.formatCurrentTime());
        w.tick();
        assertFalse(w.isPlaying(), "stops at its end");
        assertEquals(0f, w.getProgress());
        // The 0.12 s duration prints rounded to one decimal as well.
        assertEquals("0.1s", w.formatDuration());
        w.seekTo(0.08f);
        assertTrue(w.isPlaying());
        assertEquals(0.08f, w.getCurrentTime(), 1e-6, "a seek from a stopped widget plays from there");
    }

    @Test
    void textBuilderLinksToggleAndSeekCommands() {
        UUID id = UUID.randomUUID();
        VoiceMessageWidget w = new VoiceMessageWidget(id, 3f, "Bob");
        class_2561 text = VoiceMessageTextBuilder.build(w);
        // A 3 s message renders as the sender, the play glyph, 15 bar characters and the duration
        // in brackets.
        assertEquals("Bob: \u25b6" + "|".repeat(15) + " [3.0s]", text.getString());
        // Sibling 2 carries the toggle command for this message id.
        assertEquals("/voicemsg toggle " + id, text.getSiblings().get(2).getStyle().getClickEvent().value());
        class_2561 bar = text.getSiblings().get(3);
        // Sibling 3 is the bar; its segment at index 3 seeks to 3/15 = 0.2 s, one fifteenth of the
        // duration.
        assertEquals("/voicemsg seek " + id + " " + 3f / 15, bar.getSiblings().get(3).getStyle().getClickEvent().value());
    }
}
