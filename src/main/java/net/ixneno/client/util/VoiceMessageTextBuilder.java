package net.ixneno.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_5250;
import net.ixneno.client.ui.VoiceMessageWidget;

/**
 * Builds Text from VoiceMessageWidget state
 * Converts widget state to Text for rendering
 */
@Environment(EnvType.CLIENT)
public class VoiceMessageTextBuilder {

    private static final int PROGRESS_BAR_LENGTH = 15;

    /**
     * Builds full Text for voice message display using widget state
     *
     * @param widget Widget state to get data from
     * @return Text with proper formatting
     */
    public static class_2561 build(VoiceMessageWidget widget) {
        class_5250 result = class_2561.method_43473();

        // 1. Nickname
        result.method_10852(
                class_2561.method_43470(widget.getSenderName())
                        .method_27692(class_124.field_1068)
        );

        // 2. Colon with space
        result.method_10852(
                class_2561.method_43470(": ")
                        .method_27692(class_124.field_1080)
        );

        // 3. Icon ⏸/▶ — clickable toggle button
        String playIcon = widget.isPlaying() ? "\u23f8" : "\u25b6";
        // The click runs a client command keyed by the message ID, so the toggle works without the
        // widget keeping a reference to this text.
        result.method_10852(
                class_2561.method_43470(playIcon)
                        .method_27692(widget.isPlaying() ? class_124.field_1060 : class_124.field_1068)
                        .method_27694(style -> style
                                .method_10958(new class_2558(
                                        class_2558.class_2559.field_11750,
                                        "/voicemsg toggle " + widget.getMessageId()))
                                .method_10949(new class_2568(
                                        class_2568.class_5247.field_24342,
                                        class_2561.method_43470(widget.isPlaying() ? "Пауза" : "Воспроизвести"))))
        );

        // 4. Progress bar — clickable segments for seeking
        result.method_10852(buildProgressBar(widget));

        // 5. Time [1:23/2:45] or [2:45]
        String timeText;
        if (widget.isPlaying()) {
            timeText = " [" + widget.formatCurrentTime() + "/" + widget.formatDuration() + "]";
        } else {
            timeText = " [" + widget.formatDuration() + "]";
        }
        result.method_10852(
                class_2561.method_43470(timeText)
                        .method_27692(class_124.field_1080)
        );

        return result;
    }

    /**
     * Builds progress bar as Text with clickable segments.
     * Clicking a segment seeks to that position.
     *
     * @param widget Widget state (for messageId, progress, duration)
     * @return Text for progress bar
     */
    private static class_2561 buildProgressBar(VoiceMessageWidget widget) {
        class_5250 bar = class_2561.method_43473();
        float progress = widget.getProgress();
        // The cast truncates toward zero: progress 0.5 gives 7 of 15 filled segments, and only a
        // progress of 1.0 fills all 15; a progress outside 0 to 1 gives 0 or more than 15.
        int filledCount = (int) (PROGRESS_BAR_LENGTH * progress);

        for (int i = 0; i < PROGRESS_BAR_LENGTH; i++) {
            // Each segment seeks to its own start, so segment 0 seeks to 0.0 and the last to
            // 14/15, about 0.933; clicking never reaches the very end.
            float segmentProgress = (float) i / PROGRESS_BAR_LENGTH;

            // Filled segments: green, unfilled: dark gray
            class_124 color;
            boolean isFilled = i < filledCount;
            String segmentChar;
            if (isFilled) {
                // Both branches use the same character; filled and unfilled segments differ only
                // by color.
                segmentChar = "|";
                color = class_124.field_1060;
            } else {
                segmentChar = "|";
                color = class_124.field_1063;
            }

            bar.method_10852(
                    class_2561.method_43470(segmentChar)
                            .method_27692(color)
                            .method_27694(style -> style
                                    .method_10958(new class_2558(
                                            class_2558.class_2559.field_11750,
                                            "/voicemsg seek " + widget.getMessageId() + " " + segmentProgress))
                                    .method_10949(new class_2568(
                                            class_2568.class_5247.field_24342,
                                            class_2561.method_43470(String.format("%.1fs", segmentProgress * widget.getDuration()))))
                            )
            );
        }

        return bar;
    }
}
