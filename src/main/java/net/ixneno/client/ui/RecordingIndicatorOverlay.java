package net.ixneno.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.ixneno.client.audio.AudioRecorder;

/**
 * HUD indicator at the top-right:
 * while recording, a blinking red dot with "REC" and the duration;
 * after recording, a blinking green dot with "DONE" and the last duration.
 */
@Environment(EnvType.CLIENT)
public class RecordingIndicatorOverlay {

    /**
     * Once set, active stays true while recording and afterwards while a finished recording
     * exists.
     */
    private static boolean active = false;
    private static int blinkTimer = 0;
    private static boolean enabled = true;

    public static void setActive(boolean value) {
        active = value;
        // Resetting the timer starts each indicator on the bright half of its blink.
        blinkTimer = 0;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void render(class_332 context) {
        if (!active || !enabled) return;

        // When recording stops, the finished indicator is shown if a recording remains; otherwise
        // the overlay turns itself off.
        if (!AudioRecorder.getInstance().isRecording()) {
            if (AudioRecorder.getInstance().hasRecording()) {
                renderFinishedIndicator(context);
            } else {
                active = false;
            }
            return;
        }

        class_310 client = class_310.method_1551();
        // Any open screen hides the recording indicator without deactivating it.
        if (client == null) return;

        // Hide if there's an open GUI screen (e.g. inventory, pause)
        if (client.field_1755 != null) return;

        int screenWidth = client.method_22683().method_4486();
        // The timer counts per render call, so blink speed depends on frame rate; 41 calls make
        // one red cycle.
        blinkTimer++;
        if (blinkTimer > 40) blinkTimer = 0;

        // Position: top-right corner
        int x = screenWidth - 60;
        int y = 8;

        // Dark background
        context.method_25294(x - 4, y - 4, x + 52, y + 16, 0xAA000000);

        // --- Blinking red dot ---
        boolean showDot = blinkTimer < 20; // bright for the first half of the blink cycle
        int dotX = x;
        int dotY = y + 2;
        int dotW = 6;
        int dotH = 6;
        int dotColor = showDot ? 0xFFFF2222 : 0xFF882222; // bright vs dark
        context.method_25294(dotX, dotY, dotX + dotW, dotY + dotH, dotColor);

        // --- "REC" text (always visible, RED color) ---
        int textColor = showDot ? 0xFFFF4444 : 0xFFAA2222;
        context.method_25303(client.field_1772, "REC",
                x + 10, y, textColor);

        // --- Duration (always visible, gray) ---
        float duration = AudioRecorder.getInstance().getRecordingDuration();
        String timeStr = String.format("%.0fs", duration);
        context.method_25303(client.field_1772, timeStr,
                x + 30, y, 0xFFAAAAAA);
    }

    private static void renderFinishedIndicator(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        // Unlike the recording state, opening a screen here dismisses the finished indicator for
        // good until setActive is called again.
        if (client.field_1755 != null) {
            active = false;
            return;
        }

        int screenWidth = client.method_22683().method_4486();
        int x = screenWidth - 70;
        int y = 8;

        blinkTimer++;
        // A 61-step cycle, slower than the 41-step red blink; both share the same blinkTimer.
        if (blinkTimer > 60) blinkTimer = 0;

        // Dark background
        context.method_25294(x - 4, y - 4, x + 62, y + 16, 0xAA000000);

        // --- Slow blinking green dot ---
        boolean showDot = blinkTimer < 30;
        int dotColor = showDot ? 0xFF22FF22 : 0xFF228822;
        context.method_25294(x, y + 2, x + 6, y + 8, dotColor);

        // --- "DONE" text ---
        float duration = AudioRecorder.getInstance().getLastDuration();
        String text = String.format("DONE %.0fs", duration);
        context.method_25303(client.field_1772, text,
                x + 10, y, 0xFF88FF88);
    }
}
