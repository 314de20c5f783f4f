/*
 * A settings screen that draws every ModConfig option in one centred column and edits those
 * options on mouse and key input. The draw method and the press handler walk the same vertical
 * layout so that their hit boxes agree: a 20-pixel title step, then for each section a 14-pixel
 * header step and a 22-pixel row step. Any layout change must be made in both. Toggles and volume
 * changes call ModConfig.save at once, and closing saves again before returning to the parent. The
 * blacklist rows are copied from config on each draw, and clicks on them use that copy.
 */
package net.ixneno.client.config;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.ixneno.client.util.LangHelper;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class VoiceMessagesConfigScreen extends class_437 {

    private final class_437 parent;
    private final ModConfig config;

    /**
     * The vertical step from each section's row to the next header, used identically by drawing
     * and clicking.
     */
    private static final int ENTRY_HEIGHT = 22;
    private class_342 blacklistInput;
    private String blacklistError = null;
    /**
     * A snapshot of config.blacklist taken at construction, on every draw and after each add or
     * remove; remove clicks index into it so that they hit the rows drawn last.
     */
    private List<String> blacklistDisplay;
    /**
     * Set by a press on the slider and cleared by the next release of any button; while it is set,
     * left-button drags move the volume.
     */
    private boolean draggingVolume = false;

    public VoiceMessagesConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Voice Messages Settings"));
        this.parent = parent;
        this.config = ModConfig.get();
        this.blacklistDisplay = new ArrayList<>(config.blacklist);
    }

    @Override
    protected void method_25426() {
        // The Done button calls method_25419, which saves and returns to the parent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20)
                .method_46431());

        // Created at y 0 because its real position depends on the layout; the draw method moves it
        // each frame.
        blacklistInput = new class_342(field_22793, field_22789 / 2 - 100, 0, 120, 16, class_2561.method_43470(""));
        // The 16-character cap matches the length check in addToBlacklist.
        blacklistInput.method_1880(16);
        blacklistInput.method_47404(class_2561.method_43470("Player name..."));
        method_37063(blacklistInput);
    }

    @Override
    public void method_25419() {
        // Saving happens on every close, even when nothing changed.
        ModConfig.save();
        LangHelper.invalidate();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // The starting y of 20 and each increment below must stay in step with method_25402, which
        // recomputes the same positions to find hits; for example, the side toggle row sits at 20
        // + 20 + 14 = 54.
        int cx = field_22789 / 2;
        int y = 20;

        context.method_27534(field_22793, this.field_22785, cx, y, 0xFFFFFF);
        y += 20;

        // Button Side
        drawSectionHeader(context, "Record Button Position", y);
        y += 14;
        String sideText = config.isButtonRight() ? "RIGHT >" : "< LEFT";
        int sideColor = config.isButtonRight() ? 0xFF55FF55 : 0xFF5555FF;
        boolean sideHov = isInArea(mouseX, mouseY, cx - 50, y, 100, 16);
        drawToggleButton(context, cx - 50, y, 100, 16, sideText, sideColor, sideHov);
        y += ENTRY_HEIGHT;

        // Reset Position
        drawSectionHeader(context, "Preview Widget", y);
        y += 14;
        // A null previewX means no stored position, which is shown as Auto.
        String posText = config.previewX != null ? "Position: " + config.previewX + ", " + config.previewY : "Position: Auto";
        context.method_25303(field_22793, posText, cx - 100, y + 4, 0xFFAAAAAA);
        boolean resetHov = isInArea(mouseX, mouseY, cx + 40, y, 60, 16);
        context.method_25294(cx + 40, y, cx + 100, y + 16, resetHov ? 0xFF884444 : 0xFF663333);
        drawBorder(context, cx + 40, y, 60, 16, 0xFF404040);
        context.method_25300(field_22793, "Reset", cx + 70, y + 4, 0xFFFFAAAA);
        y += ENTRY_HEIGHT;

        // Volume
        drawSectionHeader(context, "Playback Volume", y);
        y += 14;
        int sliderW = 200;
        int sliderX = cx - sliderW / 2;
        context.method_25294(sliderX, y, sliderX + sliderW, y + 12, 0xFF1A1A1A);
        drawBorder(context, sliderX, y, sliderW, 12, 0xFF404040);
        // The fill width scales with volume, so 0.75 gives 150 of the 200 pixels; a zero-width
        // fill is skipped.
        int fillW = (int)(sliderW * config.playbackVolume);
        if (fillW > 0) context.method_25294(sliderX, y, sliderX + fillW, y + 12, 0xFF55AA55);
        // Truncated to a whole percent, so 0.756 shows as 75%.
        String volText = (int)(config.playbackVolume * 100) + "%";
        context.method_25300(field_22793, volText, cx, y + 2, 0xFFFFFFFF);
        y += ENTRY_HEIGHT;

        // Notification
        drawSectionHeader(context, "Show Notifications", y);
        y += 14;
        boolean notifHov = isInArea(mouseX, mouseY, cx - 50, y, 100, 16);
        String notifText = config.showNotification ? "ON" : "OFF";
        int notifColor = config.showNotification ? 0xFF55FF55 : 0xFFFF5555;
        drawToggleButton(context, cx - 50, y, 100, 16, notifText, notifColor, notifHov);
        y += ENTRY_HEIGHT;

        // Auto-play PM
        drawSectionHeader(context, "Auto-play Private Messages", y);
        y += 14;
        boolean autoHov = isInArea(mouseX, mouseY, cx - 50, y, 100, 16);
        String autoText = config.autoplayPrivate ? "ON" : "OFF";
        int autoColor = config.autoplayPrivate ? 0xFF55FF55 : 0xFFFF5555;
        drawToggleButton(context, cx - 50, y, 100, 16, autoText, autoColor, autoHov);
        y += ENTRY_HEIGHT;

        // Recording Indicator
        drawSectionHeader(context, "Recording Indicator (when chat closed)", y);
        y += 14;
        boolean recHov = isInArea(mouseX, mouseY, cx - 50, y, 100, 16);
        String recText = config.showRecordingIndicator ? "ON" : "OFF";
        int recColor = config.showRecordingIndicator ? 0xFF55FF55 : 0xFFFF5555;
        drawToggleButton(context, cx - 50, y, 100, 16, recText, recColor, recHov);
        y += ENTRY_HEIGHT;

        // Blacklist
        drawSectionHeader(context, "Blacklist (ignore private voice messages)", y);
        y += 14;
        
        // Moved to the current row every frame, since its y comes from the running layout and its
        // x from the screen width.
        blacklistInput.method_46419(y);
        blacklistInput.method_46421(cx - 100);

        boolean addHov = isInArea(mouseX, mouseY, cx + 30, y, 40, 16);
        context.method_25294(cx + 30, y, cx + 70, y + 16, addHov ? 0xFF448844 : 0xFF336633);
        drawBorder(context, cx + 30, y, 40, 16, 0xFF404040);
        context.method_25300(field_22793, "+Add", cx + 50, y + 4, 0xFFFFFFFF);

        if (blacklistError != null) {
            context.method_25303(field_22793, blacklistError, cx + 75, y + 4, 0xFFFF5555);
        }
        y += ENTRY_HEIGHT;

        // Blacklist entries
        blacklistDisplay = new ArrayList<>(config.blacklist);
        for (int i = 0; i < blacklistDisplay.size(); i++) {
            int entryY = y + i * 14;
            // Entries that would reach within 40 pixels of the bottom are not drawn, and the click
            // handler skips them the same way.
            if (entryY + 14 > field_22790 - 40) break;
            context.method_25303(field_22793, "\u2022 " + blacklistDisplay.get(i), cx - 100, entryY + 2, 0xFFCCCCCC);
            boolean removeHov = isInArea(mouseX, mouseY, cx + 60, entryY, 30, 12);
            context.method_25303(field_22793, "[X]", cx + 60, entryY + 2, removeHov ? 0xFFFF6666 : 0xFFAA4444);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled here; other buttons go straight to the parent
        // handler.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        int cx = field_22789 / 2;
        // Mirrors the draw layout with a title step of 20 plus the first header gap of 20; then
        // each section adds 14 for its header and ENTRY_HEIGHT after its row.
        int y = 20 + 20;

        // Button Side toggle
        y += 14;
        if (isInArea(mouseX, mouseY, cx - 50, y, 100, 16)) {
            config.recordButtonSide = config.isButtonRight() ? "left" : "right";
            ModConfig.save();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Reset Position
        y += 14;
        if (isInArea(mouseX, mouseY, cx + 40, y, 60, 16)) {
            config.resetPreviewPosition();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Volume slider click
        y += 14;
        int sliderW = 200;
        int sliderX = cx - sliderW / 2;
        if (isInArea(mouseX, mouseY, sliderX, y, sliderW, 12)) {
            // Maps x across the 200-pixel track to 0..1; a click 50 pixels right of sliderX gives
            // 0.25, and the clamp keeps edge clicks in range.
            config.playbackVolume = Math.max(0, Math.min(1, (float)(mouseX - sliderX) / sliderW));
            // Arms drag tracking so that method_25403 keeps updating the volume until release.
            draggingVolume = true;
            ModConfig.save();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Notification toggle
        y += 14;
        if (isInArea(mouseX, mouseY, cx - 50, y, 100, 16)) {
            config.showNotification = !config.showNotification;
            ModConfig.save();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Auto-play toggle
        y += 14;
        if (isInArea(mouseX, mouseY, cx - 50, y, 100, 16)) {
            config.autoplayPrivate = !config.autoplayPrivate;
            ModConfig.save();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Recording Indicator toggle
        y += 14;
        if (isInArea(mouseX, mouseY, cx - 50, y, 100, 16)) {
            config.showRecordingIndicator = !config.showRecordingIndicator;
            ModConfig.save();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Blacklist add
        y += 14;
        if (isInArea(mouseX, mouseY, cx + 30, y, 40, 16)) {
            addToBlacklist();
            return true;
        }
        y += ENTRY_HEIGHT;

        // Blacklist remove buttons
        for (int i = 0; i < blacklistDisplay.size(); i++) {
            int entryY = y + i * 14;
            if (entryY + 14 > field_22790 - 40) break;
            if (isInArea(mouseX, mouseY, cx + 60, entryY, 30, 12)) {
                config.removeFromBlacklist(blacklistDisplay.get(i));
                // Refreshed right away so that a second click before the next draw sees the
                // updated rows.
                blacklistDisplay = new ArrayList<>(config.blacklist);
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drags count only after a press began on the slider; the value is clamped as on press, so
        // dragging past either end pins it to 0 or 1, and each step saves.
        if (draggingVolume && button == 0) {
            int cx = field_22789 / 2;
            int sliderW = 200;
            int sliderX = cx - sliderW / 2;
            config.playbackVolume = Math.max(0, Math.min(1, (float)(mouseX - sliderX) / sliderW));
            ModConfig.save();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Clearing on release consumes that release event instead of passing it to the parent.
        if (draggingVolume) {
            draggingVolume = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The Enter key adds the name only while the text field has focus.
        if (blacklistInput.method_25370() && keyCode == GLFW.GLFW_KEY_ENTER) {
            addToBlacklist();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void addToBlacklist() {
        // Trimmed first, so whitespace-only input counts as empty and padded names are stored
        // without spaces.
        String name = blacklistInput.method_1882().trim();
        if (name.isEmpty()) {
            blacklistError = "Empty!";
            return;
        }
        if (name.length() > 16) {
            blacklistError = "Too long!";
            return;
        }
        // Duplicates are rejected through isBlacklisted before adding; each failure leaves the
        // text in place and shows a message next to +Add.
        if (config.isBlacklisted(name)) {
            blacklistError = "Already added!";
            return;
        }
        config.addToBlacklist(name);
        // On success the field is cleared, the error is removed and the display list is refreshed.
        blacklistInput.method_1852("");
        blacklistError = null;
        blacklistDisplay = new ArrayList<>(config.blacklist);
    }

    private void drawSectionHeader(class_332 context, String text, int y) {
        int cx = field_22789 / 2;
        context.method_25303(field_22793, text, cx - 100, y, 0xFFFFAA00);
        // A 1-pixel rule spanning the 200-pixel column, 10 pixels under the header text.
        context.method_25294(cx - 100, y + 10, cx + 100, y + 11, 0xFF444444);
    }

    private void drawToggleButton(class_332 context, int x, int y, int w, int h, String text, int textColor, boolean hovered) {
        int bg = hovered ? 0xFF484848 : 0xFF2E2E2E;
        context.method_25294(x, y, x + w, y + h, bg);
        drawBorder(context, x, y, w, h, 0xFF404040);
        context.method_25300(field_22793, text, x + w / 2, y + 4, textColor);
    }

    private void drawBorder(class_332 context, int x, int y, int w, int h, int color) {
        // Four 1-pixel strips along the inner edges of the w by h box.
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y, x + 1, y + h, color);
        context.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    private boolean isInArea(double mx, double my, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive, so a 100-wide box at x 0 covers 0 up to but
        // not including 100.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
