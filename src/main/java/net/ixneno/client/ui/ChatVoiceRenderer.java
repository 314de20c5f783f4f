/*
 * Draws voice messages as one-line chat widgets and turns later mouse input into playback actions,
 * using state shared in static fields. storeWaveform condenses decoded audio frames into 20 bar
 * heights keyed by message id. render lays out prefix, name, play button, bars and duration from
 * left to right. It appends a clickable area for the whole widget and one for each truncated name.
 * handleClick and renderHoverTooltip map the mouse back into that layout space and test it against
 * those areas, so they only see what the latest render calls recorded.
 */
package net.ixneno.client.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.ixneno.client.audio.AudioPlayer;
import net.ixneno.client.config.ServerConfig;
import net.ixneno.client.network.ClientNetworkHandler;
import net.ixneno.client.util.MarkerParser;

/**
 * Voice message rendering in chat.
 * Format: <prefix> <name>: [play button] [waveform] 3.5s
 * Hover over a truncated name to see the full player name in a tooltip.
 */
@Environment(EnvType.CLIENT)
public class ChatVoiceRenderer {

    /**
     * Bar heights per message, from 0.15 to 1.0 for real audio or 0.3 to 1.0 for the generated
     * pattern; entries are added or replaced here but never removed.
     */
    private static final Map<UUID, float[]> waveforms = new HashMap<>();
    private static UUID currentlyPlayingId = null;
    /**
     * render only appends to both lists, so clearHitboxes must run before each redraw; otherwise
     * boxes from earlier frames remain and still match clicks and hovers at their old positions.
     */
    private static final List<WidgetHitbox> hitboxes = new ArrayList<>();
    private static final List<NameHitbox> nameHitboxes = new ArrayList<>();

    @Environment(EnvType.CLIENT)
    public record WidgetHitbox(int x, int y, int width, int height, UUID messageId) {}

    /** Stores hitbox area for the player name with its full name */
    @Environment(EnvType.CLIENT)
    public record NameHitbox(int x, int y, int width, int height, String fullName) {}

    public static void setCurrentlyPlaying(UUID messageId) {
        currentlyPlayingId = messageId;
    }

    public static void clearCurrentlyPlaying() {
        currentlyPlayingId = null;
    }

    public static void clearHitboxes() {
        hitboxes.clear();
        nameHitboxes.clear();
    }

    /** Handle click: stops the clicked message if it is playing, otherwise requests playback */
    public static boolean handleClick(double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        double chatScale = client.field_1690.method_42554().method_41753();
        // Hitboxes hold render coordinates, so the mouse is divided by chatScale and shifted 4 to
        // the left; at scale 0.5, mouseX 100 becomes 196.
        double scaledMouseX = (mouseX / chatScale) - 4;
        double scaledMouseY = mouseY / chatScale;

        // The first matching box wins and the click is reported as consumed, so duplicate boxes
        // for one message still act only once.
        for (WidgetHitbox hb : hitboxes) {
            if (scaledMouseX >= hb.x && scaledMouseX < hb.x + hb.width
                    && scaledMouseY >= hb.y && scaledMouseY < hb.y + hb.height) {
                AudioPlayer player = AudioPlayer.getInstance();
                // A hit on the message now playing stops the player; any other hit asks the
                // network handler for playback instead of starting audio locally.
                if (player.isPlaying(hb.messageId)) {
                    player.stop();
                } else {
                    ClientNetworkHandler.requestPlayback(hb.messageId);
                }
                return true;
            }
        }
        return false;
    }

    /** Renders tooltip with full player name when hovering over the name */
    public static void renderHoverTooltip(class_332 context, double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        // Only while a screen is open
        if (client.field_1755 == null) {
            return;
        }
        double chatScale = client.field_1690.method_42554().method_41753();
        double scaledMouseX = (mouseX / chatScale) - 4;
        double scaledMouseY = mouseY / chatScale;

        for (NameHitbox nh : nameHitboxes) {
            if (scaledMouseX >= nh.x && scaledMouseX < nh.x + nh.width
                    && scaledMouseY >= nh.y && scaledMouseY < nh.y + nh.height) {
                // The tooltip is placed from the raw, unscaled mouse position, 8 right and 12 up,
                // while hit testing uses the scaled position.
                int tooltipX = (int) mouseX + 8;
                int tooltipY = (int) mouseY - 12;
                int textWidth = client.field_1772.method_1727(nh.fullName);
                // Text height is taken as 10, so with padding 4 the box spans from tooltipY - 4 to
                // tooltipY + 14, and four 1-pixel strips along its edges form the border.
                int padding = 4;

                // Tooltip background
                context.method_25294(tooltipX - padding, tooltipY - padding,
                        tooltipX + textWidth + padding, tooltipY + 10 + padding,
                        0xEE1A1A2E);
                // Border
                context.method_25294(tooltipX - padding, tooltipY - padding,
                        tooltipX + textWidth + padding, tooltipY - padding + 1,
                        0xFF5555FF);
                context.method_25294(tooltipX - padding, tooltipY + 10 + padding - 1,
                        tooltipX + textWidth + padding, tooltipY + 10 + padding,
                        0xFF5555FF);
                context.method_25294(tooltipX - padding, tooltipY - padding,
                        tooltipX - padding + 1, tooltipY + 10 + padding,
                        0xFF5555FF);
                context.method_25294(tooltipX + textWidth + padding - 1, tooltipY - padding,
                        tooltipX + textWidth + padding, tooltipY + 10 + padding,
                        0xFF5555FF);

                // Text
                context.method_25303(client.field_1772, nh.fullName,
                        tooltipX, tooltipY, 0xFFFFFFFF);
                // Only the first matching name draws a tooltip.
                break;
            }
        }
    }

    public static void storeWaveform(UUID messageId, List<short[]> frames) {
        // Null or empty input leaves any existing entry, real or generated, in place.
        if (frames == null || frames.isEmpty()) return;

        int barCount = 20;
        float[] wave = new float[barCount];
        long[] rawAmplitudes = new long[barCount];

        // Frames are split into equal runs, so 40 frames give 2 per bar and bar 3 averages frames
        // 6 and 7; with fewer than 20 frames each bar takes one frame and the bars past the end
        // get no samples.
        int framesPerBar = Math.max(1, frames.size() / barCount);
        // Starting at 1 keeps the division below away from zero; silent or missing audio leaves
        // every bar at the 0.15 floor.
        long maxAmplitude = 1;
        for (int i = 0; i < barCount; i++) {
            int startFrame = i * framesPerBar;
            int endFrame = Math.min(startFrame + framesPerBar, frames.size());
            long sum = 0;
            int count = 0;
            for (int f = startFrame; f < endFrame; f++) {
                short[] samples = frames.get(f);
                for (short sample : samples) {
                    sum += Math.abs(sample);
                    count++;
                }
            }
            if (count > 0) {
                rawAmplitudes[i] = sum / count;
                if (rawAmplitudes[i] > maxAmplitude) maxAmplitude = rawAmplitudes[i];
            }
        }
        for (int i = 0; i < barCount; i++) {
            double normalized = (double) rawAmplitudes[i] / maxAmplitude;
            // Heights are scaled to the loudest bar and mapped into 0.15..1.0 so that quiet bars
            // stay visible; a raw value of 500 against a max of 1000 gives 0.15 + 0.5 * 0.85 =
            // 0.575.
            wave[i] = (float) (0.15 + normalized * 0.85);
        }
        // Replaces any generated pattern that render already cached for this id.
        waveforms.put(messageId, wave);
    }

    /** Renders with the global message type */
    public static void render(class_332 context, int x, int y,
                              UUID messageId, float duration, String senderName,
                              int alpha) {
        render(context, x, y, messageId, duration, senderName, MarkerParser.MessageType.GLOBAL, alpha);
    }

    /**
     * Renders a compact voice message in chat:
     * <prefix> PlayerName: [play button] <wave> 3.5s
     * Hovering over a truncated name shows the full player name in a tooltip.
     */
    public static void render(class_332 context, int x, int y,
                              UUID messageId, float duration, String senderName,
                              MarkerParser.MessageType type, int alpha) {
        // Near-transparent widgets are skipped entirely, so they register no hitboxes and cannot
        // be clicked.
        if (alpha <= 5) return;
        class_310 client = class_310.method_1551();
        AudioPlayer player = AudioPlayer.getInstance();
        boolean isPlaying = player.isPlaying(messageId);
        float progress = isPlaying ? player.getProgress() : 0.0f;

        ServerConfig.TypeConfig cfg = ServerConfig.get().getConfig(type);

        // --- Colors from config ---
        int accentColor = cfg.prefixColor();   // Accent color

        // Each color is 24-bit RGB with the fade alpha ORed into the top byte.
        int playBtnColor   = (alpha << 24) | accentColor;   // play button
        int stopBtnColor   = (alpha << 24) | 0xFFAA00;      // stop button
        int waveColor      = (alpha << 24) | 0x666666;       // gray bars
        // Masking keeps only alternate bits of each channel; 0x55FF55 becomes 0x00AA00.
        int wavePlayedColor = (alpha << 24) | (accentColor & 0xAAAAAA); // played portion
        int textColor      = (alpha << 24) | cfg.durationColor(); // "3.5s"
        int nameColor      = (alpha << 24) | cfg.nameColor();    // player name

        int currentX = x;

        // --- Prefix ---
        int prefixColor = (alpha << 24) | cfg.prefixColor();
        String prefix = cfg.prefix() + " ";
        context.method_51433(client.field_1772, prefix, currentX, y, prefixColor, false);
        currentX += client.field_1772.method_1727(prefix);

        // --- Player name (hover for tooltip) ---
        // If the name is too long, truncate it with ".."
        boolean nameIsTruncated = senderName.length() > 12;
        // Names over 12 characters keep the first 10 plus two dots; the untruncated name is kept
        // in the name hitbox for the tooltip.
        String displayName = nameIsTruncated ? senderName.substring(0, 10) + ".." : senderName;
        String nameWithColon = displayName + ": ";
        context.method_51433(client.field_1772, nameWithColon, currentX, y, nameColor, false);
        int nameWidth = client.field_1772.method_1727(nameWithColon);

        // Store hitbox for tooltip ONLY if name is truncated
        if (nameIsTruncated) {
            // The name box covers the colon and space as well and is 9 pixels tall, the same as
            // the widget box.
            nameHitboxes.add(new NameHitbox(currentX, y, nameWidth, 9, senderName));
        }
        currentX += nameWidth;

        // --- Play/Stop button ---
        String btnText = isPlaying ? "\u25A0" : "\u25B6"; // stop or play
        int btnColor = isPlaying ? stopBtnColor : playBtnColor;
        context.method_51433(client.field_1772, btnText, currentX, y, btnColor, false);
        currentX += client.field_1772.method_1727(btnText) + 3;

        // --- Waveform bars ---
        int waveW = 60;
        int waveH = 5;
        int waveY = y + 2;
        // Messages without stored data get a generated pattern, which stays cached under their id
        // until storeWaveform replaces it.
        float[] wave = waveforms.computeIfAbsent(messageId, k -> generateFakeWaveform(20));
        int barCount = wave.length;
        // With 20 bars and a width of 60, each bar gets 3 pixels and is drawn 2 wide with a
        // 1-pixel gap.
        int barWidth = Math.max(2, waveW / barCount);
        // Only bars fully covered by progress are colored; progress 0.42 over 20 bars gives 8
        // played bars.
        int playedBars = (int) (barCount * progress);

        for (int i = 0; i < barCount; i++) {
            int h = (int) (wave[i] * waveH);
            h = Math.max(1, h);
            int bx = currentX + i * barWidth;
            // Bars are centered in the 5-pixel band; a height of 0.575 gives 2 pixels and an
            // offset of 1.
            int by = waveY + (waveH - h) / 2;
            int barColor = (i < playedBars) ? wavePlayedColor : waveColor;
            context.method_25294(bx, by, bx + barWidth - 1, by + h, barColor);
        }
        currentX += waveW + 4;

        // --- Duration ---
        String timeStr;
        if (isPlaying) {
            float currentTime = duration * progress;
            timeStr = String.format("%.1f/%.1fs", currentTime, duration);
        } else {
            timeStr = String.format("%.1fs", duration);
        }
        context.method_51433(client.field_1772, timeStr, currentX, y, textColor, false);
        currentX += client.field_1772.method_1727(timeStr);

        // --- Register hitbox (whole widget) ---
        int totalWidth = currentX - x;
        // The click area spans from the prefix to the end of the duration text, so clicking the
        // prefix or name also triggers playback handling.
        hitboxes.add(new WidgetHitbox(x, y, totalWidth, 9, messageId));
    }

    private static float[] generateFakeWaveform(int count) {
        float[] wave = new float[count];
        for (int i = 0; i < count; i++) {
            // The product of absolute sin and cos stays within 0..1, so bars range from 0.3 to
            // 1.0; index 0 gives 0.3.
            wave[i] = 0.3f + 0.7f * (float) Math.abs(Math.sin(i * 0.5) * Math.cos(i * 0.3));
        }
        return wave;
    }
}
