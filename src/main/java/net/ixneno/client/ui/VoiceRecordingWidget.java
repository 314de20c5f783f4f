/*
 * Implements a chat-screen voice message control with three states: a small mic button (IDLE), a
 * full-width bar showing a blinking dot, a progress fill and a seconds counter while AudioRecorder
 * captures (RECORDING), and a draggable 180 by 44 panel for playing, deleting or sending the take
 * (PREVIEW). The owning screen calls render every frame. Each render also lays out the button
 * rectangles that handleClick and handlePreviewClick then hit-test, so input is judged against the
 * last frame drawn. Sending passes a SendResult to the onSend callback and then reset returns to
 * IDLE. A position chosen by dragging is saved in ModConfig as previewX and previewY and reused
 * each time PREVIEW is entered.
 */
package net.ixneno.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.ixneno.client.audio.AudioPlayer;
import net.ixneno.client.audio.AudioRecorder;
import net.ixneno.client.config.ModConfig;
import net.ixneno.client.util.LangHelper;

import org.lwjgl.glfw.GLFW;

/**
 * Positions are screen coordinates of the top-left corner, and width and height follow whichever
 * render method last ran.
 */
@Environment(EnvType.CLIENT)
public class VoiceRecordingWidget {

    /**
     * IDLE moves to RECORDING when the mic is clicked. RECORDING moves to PREVIEW when
     * stopRecording finds a recording, and back to IDLE when it does not. From PREVIEW only reset
     * leads back to IDLE.
     */
    @Environment(EnvType.CLIENT)
    public enum State {
        IDLE,
        RECORDING,
        PREVIEW
    }

    /**
     * GLOBAL and LOCAL come from the row-two buttons; PRIVATE comes from picking a player in the
     * list.
     */
    @Environment(EnvType.CLIENT)
    public enum SendTarget {
        GLOBAL, LOCAL, PRIVATE
    }

    /**
     * Built in selectPlayer from the entry's method_2966() id and name.
     */
    @Environment(EnvType.CLIENT)
    public record PrivateTarget(UUID uuid, String name) {}

    /**
     * privateTarget is null for GLOBAL and LOCAL and is set only for PRIVATE.
     */
    @Environment(EnvType.CLIENT)
    public record SendResult(SendTarget target, PrivateTarget privateTarget) {}

    private State state = State.IDLE;
    /**
     * Counts rendered frames in RECORDING and wraps after 20, giving the dot its blink cycle.
     */
    private int blinkTimer = 0;

    /**
     * May be null; each send path checks it before calling, and reset still runs either way.
     */
    private Consumer<SendResult> onSend;

    private int x;
    private int y;
    private int screenWidth;

    /**
     * Hit-test size for IDLE and RECORDING. It changes only when render runs, so right after
     * startRecording the click area is still IDLE_WIDTH wide until the next frame.
     */
    private int width, height;

    private static final int BTN_HEIGHT = 14;
    @SuppressWarnings("unused")
    private static final int PADDING = 2;

    /**
     * Width in both RECORDING and PREVIEW. It is public so callers can reserve room for the wide
     * bar.
     */
    public static final int TOTAL_WIDTH = 180;
    private static final int IDLE_WIDTH = 18;

    private static final class_2960 MIC_ICON = class_2960.method_60655("voicemessages", "textures/gui/mic_icon.png");

    // ── Drag ─────────────────────────────────────────────────────────────────
    private boolean dragging    = false;
    /**
     * Cursor offset from the panel's top-left at the moment of the press, so the grabbed point
     * stays under the cursor while moving.
     */
    private int     dragOffsetX = 0;
    private int     dragOffsetY = 0;
    private static final int DRAG_BAR_HEIGHT = 8;

    /**
     * Written by renderPreviewState and read by handlePreviewClick, so a click lands on the
     * rectangles exactly as they were last drawn.
     */
    private int playBtnX, playBtnY, playBtnW, playBtnH;
    private int deleteBtnX, deleteBtnY, deleteBtnW, deleteBtnH;
    private int globalBtnX, globalBtnY, globalBtnW, globalBtnH;
    private int localBtnX, localBtnY, localBtnW, localBtnH;
    private int privateBtnX, privateBtnY, privateBtnW, privateBtnH;

    /**
     * Twenty bar heights for the preview waveform. generateRealWaveform fills them with values
     * from 2 to 10, or with all 3s when there are no frames.
     */
    private int[] waveformHeights = new int[20];

    /**
     * List state lives only in PREVIEW. Closing the list clears the query, and reset clears all of
     * it, including the chosen target.
     */
    private boolean        playerListOpen     = false;
    private String         searchQuery        = "";
    private int            scrollOffset       = 0;
    private PrivateTarget  selectedPrivateTarget = null;

    private static final int PLAYER_LIST_WIDTH        = 120;
    private static final int PLAYER_LIST_ITEM_HEIGHT  = 12;
    private static final int PLAYER_LIST_MAX_VISIBLE  = 8;
    private static final int SEARCH_HEIGHT            = 14;
    /**
     * Set when the list is drawn. The list hangs above the PRIVATE button, starting at the
     * button's left edge.
     */
    private int playerListX, playerListY;

    /**
     * Static, so every instance shares it. render sets it true in RECORDING and PREVIEW and false
     * in IDLE, and reset clears it at once rather than waiting for the next frame.
     */
    private static boolean blockChatClicks = false;
    public static boolean shouldBlockChatClicks() { return blockChatClicks; }

    public VoiceRecordingWidget(int x, int y, int screenWidth,
                                Consumer<SendResult> onSend) {
        this.x           = x;
        this.y           = y;
        this.screenWidth = screenWidth;
        this.width       = IDLE_WIDTH;
        this.height      = BTN_HEIGHT;
        this.onSend      = onSend;
    }

    public int   getX()      { return x; }
    public int   getY()      { return y; }
    /**
     * Outside calls cannot move the widget while it is being dragged or in PREVIEW, so a custom
     * panel position survives relayout.
     */
    public void setY(int y) { if (!dragging && state != State.PREVIEW) this.y = y; }
    public State getState()  { return state; }

    /**
     * Re-anchors to a side edge with a 4 px margin. With the button on the right and screenWidth
     * 320, IDLE gives x = 320 - 18 - 4 = 298 and RECORDING gives x = 320 - 180 - 4 = 136.
     */
    public void updateX(int screenWidth) {
        this.screenWidth = screenWidth;
        if (state == State.IDLE) {
            boolean right = ModConfig.get().isButtonRight();
            this.x = right ? screenWidth - IDLE_WIDTH - 4 : 4;
        } else if (state == State.RECORDING) {
            boolean right = ModConfig.get().isButtonRight();
            this.x = right ? screenWidth - TOTAL_WIDTH - 4 : 4;
        }
        // PREVIEW — не пересчитываем, сохраняем кастомную позицию
    }

    /**
     * PREVIEW is 44 tall, made of an 8 px drag bar plus two 14 px rows with gaps. An open list
     * adds the search row and up to eight rows, so 3 players give 44 + 14 + 36 + 6 = 100.
     */
    public int getActualHeight() {
        int baseHeight = switch (state) {
            case IDLE, RECORDING -> BTN_HEIGHT;
            case PREVIEW         -> 44;
        };
        if (playerListOpen && state == State.PREVIEW) {
            int listItems = Math.min(PLAYER_LIST_MAX_VISIBLE, getFilteredPlayers().size());
            baseHeight += SEARCH_HEIGHT + PLAYER_LIST_ITEM_HEIGHT * listItems + 6;
        }
        return baseHeight;
    }

    /**
     * Вызывается при повторном открытии чата.
     */
    public void onChatReopened(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        if (state == State.RECORDING) {
            // From here on the widget, not the overlay, shows the recording while the chat is
            // open.
            RecordingIndicatorOverlay.setActive(false);
            // Проверяем, идёт ли ещё запись
            if (!AudioRecorder.getInstance().isRecording()) {
                // Запись уже завершилась пока чат был закрыт
                if (AudioRecorder.getInstance().hasRecording()) {
                    generateRealWaveform();
                    state = State.PREVIEW;
                    ModConfig cfg = ModConfig.get();
                    if (cfg.previewX != null && cfg.previewY != null) {
                        x = cfg.previewX;
                        y = cfg.previewY;
                    } else {
                        boolean right = cfg.isButtonRight();
                        x = right ? screenWidth - TOTAL_WIDTH - 4 : 4;
                        int actualHeight = getActualHeight();
                        // Puts the panel's bottom edge 18 px above the screen bottom. With
                        // screenHeight 240 and a 44-high panel, y = 240 - 14 - 4 - 44 = 178, so
                        // the bottom is at 222.
                        y = screenHeight - BTN_HEIGHT - 4 - actualHeight;
                    }
                } else {
                    state = State.IDLE;
                    updateX(screenWidth);
                }
                return;
            }
            // Всё ещё идёт запись → восстанавливаем позицию RECORDING
            boolean right = ModConfig.get().isButtonRight();
            // Recording is still running, so width is restored here before the next render.
            // getActualHeight then yields 14, and on a 240-high screen y = 208.
            x = right ? screenWidth - TOTAL_WIDTH - 4 : 4;
            width  = TOTAL_WIDTH;
            height = BTN_HEIGHT;
            int actualHeight = getActualHeight();
            y = screenHeight - BTN_HEIGHT - 4 - actualHeight;
        } else if (state == State.PREVIEW) {
            // PREVIEW keeps a saved drag position if one exists; otherwise it is anchored like the
            // branch above.
            ModConfig cfg = ModConfig.get();
            if (cfg.previewX != null && cfg.previewY != null) {
                x = cfg.previewX;
                y = cfg.previewY;
            } else {
                boolean right = cfg.isButtonRight();
                x = right ? screenWidth - TOTAL_WIDTH - 4 : 4;
                int actualHeight = getActualHeight();
                y = screenHeight - BTN_HEIGHT - 4 - actualHeight;
            }
        }
    }

    /**
     * Обновляет позицию панели, пока зажата ЛКМ; после отпускания сохраняет её.
     */
    public void handleDragTick(int mouseX, int mouseY) {
        // Must be called every frame while dragging. It polls the left button straight from GLFW
        // instead of relying on a release event, so the first call after release ends the drag and
        // writes the position to ModConfig.
        if (!dragging) return;

        class_310 client = class_310.method_1551();
        long window = client.method_22683().method_4490();
        boolean lmb = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        if (lmb) {
            // Двигаем панель
            x = mouseX - dragOffsetX;
            y = mouseY - dragOffsetY;
        } else {
            // ЛКМ отпущена во время перетаскивания — сохраняем позицию
            dragging = false;
            ModConfig.get().previewX = x;
            ModConfig.get().previewY = y;
            ModConfig.save();
        }
    }

    /**
     * Averages absolute sample values per bar. With 100 frames, framesPerBar is 5 and bar i covers
     * frames 5i to 5i+4. An average of 4000 gives 4000 / 8000 * 8 + 2 = 6, and averages of 8000 or
     * more are capped at 10. With 10 frames, framesPerBar is 1, so bars 10 to 19 have no samples
     * and get height 2.
     */
    private void generateRealWaveform() {
        List<short[]> frames = AudioRecorder.getInstance().getLastRecording();
        if (frames == null || frames.isEmpty()) {
            for (int i = 0; i < waveformHeights.length; i++) waveformHeights[i] = 3;
            return;
        }
        int framesPerBar = Math.max(1, frames.size() / waveformHeights.length);
        for (int i = 0; i < waveformHeights.length; i++) {
            int startFrame = i * framesPerBar;
            int endFrame   = Math.min(startFrame + framesPerBar, frames.size());
            long sum   = 0;
            int  count = 0;
            for (int f = startFrame; f < endFrame; f++)
                for (short sample : frames.get(f)) { sum += Math.abs(sample); count++; }
            waveformHeights[i] = count > 0
                    ? Math.min(10, Math.max(2, (int)((sum / (double) count) / 8000.0 * 8) + 2))
                    : 2;
        }
    }

    /**
     * The flag is refreshed before drawing, so it tracks the state of the current frame.
     */
    public void render(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        class_310 client = class_310.method_1551();
        blockChatClicks = (state == State.RECORDING || state == State.PREVIEW);
        switch (state) {
            case IDLE      -> renderIdleState(context, client, mouseX, mouseY);
            case RECORDING -> renderRecordingState(context, client, mouseX, mouseY);
            case PREVIEW   -> renderPreviewState(context, client, mouseX, mouseY);
        }
    }

    private void renderIdleState(class_332 context, class_310 client,
                                 int mouseX, int mouseY) {
        // Resizes to the small button each frame, then centres the 8 px icon: (18 - 8) / 2 = 5
        // across and (14 - 8) / 2 = 3 down.
        width  = IDLE_WIDTH; height = BTN_HEIGHT;
        boolean hovered = isInArea(mouseX, mouseY, x, y, width, height);
        drawButton(context, x, y, width, height, hovered);
        int iconSize = 8;
        context.method_25290(MIC_ICON,
                x + (width  - iconSize) / 2,
                y + (height - iconSize) / 2,
                0f, 0f, iconSize, iconSize, iconSize, iconSize);
    }

    private void renderRecordingState(class_332 context, class_310 client,
                                      int mouseX, int mouseY) {
        width  = TOTAL_WIDTH;
        height = BTN_HEIGHT;
        float duration = AudioRecorder.getInstance().getRecordingDuration();
        int   maxSec   = AudioRecorder.getInstance().getMaxDurationSeconds();
        // Capped at 1 so the fill never overruns the bar, even when the recorder reports a little
        // past the limit before tick stops it.
        float progress = Math.min(duration / maxSec, 1.0f);
        boolean hovered = isInArea(mouseX, mouseY, x, y, width, height);
        drawButton(context, x, y, width, height, hovered);

        // The timer runs 1 to 20 and then resets to 0. Values below 10 draw the bright colour, so
        // the dot is bright for 10 of every 21 frames.
        blinkTimer++;
        if (blinkTimer > 20) blinkTimer = 0;
        context.method_25294(x + 4, y + 5, x + 8, y + 9,
                blinkTimer < 10 ? 0xFFFF4444 : 0xFF882222);

        context.method_25303(
                client.field_1772, LangHelper.recording(),
                x + 11, y + 3, 0xFFFFFFFF
        );

        // Fixed 100 px track. For 12.4 s of a 30 s limit, progress is about 0.413, so fillW = 41
        // and the label reads "12/30".
        int barX = x + 35, barW = 100;
        context.method_25294(barX, y + 4, barX + barW, y + 10, 0xFF1A1A1A);
        int fillW = (int)(barW * progress);
        if (fillW > 0) context.method_25294(barX, y + 4, barX + fillW, y + 10, 0xFFCC4444);

        context.method_25303(
                client.field_1772,
                String.format("%.0f/%d", duration, maxSec),
                barX + barW + 6, y + 3, 0xFFAAAAAA
        );
    }

    private void renderPreviewState(class_332 context, class_310 client,
                                    int mouseX, int mouseY) {
        width  = TOTAL_WIDTH;
        height = 44;

        // Playback progress drives the green bars only while playing; otherwise every bar is grey.
        float duration = AudioRecorder.getInstance().getLastDuration();
        float progress = AudioPlayer.getInstance().isPlaying()
                ? AudioPlayer.getInstance().getProgress() : 0.0f;

        // ── Фон всей панели ──────────────────────────────────────────────────
        context.method_25294(x, y, x + width, y + height, 0xDD1E1E1E);
        // Обводка
        context.method_25294(x,            y,             x + width,  y + 1,      0xFF3A3A3A);
        context.method_25294(x,            y + height-1,  x + width,  y + height, 0xFF0A0A0A);
        context.method_25294(x,            y,             x + 1,      y + height, 0xFF3A3A3A);
        context.method_25294(x + width-1,  y,             x + width,  y + height, 0xFF0A0A0A);

        // ── Полоса перетаскивания (y … y+DRAG_BAR_HEIGHT) ───────────────────
        boolean dragHov = isInArea(mouseX, mouseY, x, y, width, DRAG_BAR_HEIGHT);
        // A darker shade while dragging, a lighter one on hover, and the base shade otherwise.
        int dragColor = dragging ? 0xFF555555 : dragHov ? 0xFF444444 : 0xFF333333;
        context.method_25294(x + 1, y + 1, x + width - 1, y + DRAG_BAR_HEIGHT, dragColor);
        // Линии захвата по центру
        int dotsX = x + width / 2 - 8;
        int dotsY = y + 3;
        for (int i = 0; i < 4; i++)
            context.method_25294(dotsX + i * 5, dotsY, dotsX + i * 5 + 2, dotsY + 2, 0xFF888888);

        // ── Строка 1: [▶] [waveform] [X] ─────────────────────────────────────
        int row1Y = y + DRAG_BAR_HEIGHT + 2;
        int contentWidth = width - 4;

        playBtnW = 20; playBtnH = BTN_HEIGHT;
        playBtnX = x + 2; playBtnY = row1Y;
        drawButton(context, playBtnX, playBtnY, playBtnW, playBtnH,
                isInArea(mouseX, mouseY, playBtnX, playBtnY, playBtnW, playBtnH));
        context.method_25300(client.field_1772,
                AudioPlayer.getInstance().isPlaying() ? "||" : ">",
                playBtnX + playBtnW / 2, playBtnY + 3, 0xFFFFFFFF);

        deleteBtnW = 20; deleteBtnH = BTN_HEIGHT;
        deleteBtnX = x + width - 2 - deleteBtnW; deleteBtnY = row1Y;
        boolean delHov = isInArea(mouseX, mouseY, deleteBtnX, deleteBtnY, deleteBtnW, deleteBtnH);
        drawButton(context, deleteBtnX, deleteBtnY, deleteBtnW, deleteBtnH, delHov);
        context.method_25300(client.field_1772, "X",
                deleteBtnX + deleteBtnW / 2, deleteBtnY + 3,
                delHov ? 0xFFFF6666 : 0xFFCCCCCC);

        // The waveform fills the gap between the play and delete buttons: waveX = x+24, deleteBtnX
        // = x+158, so waveW = 132.
        int waveX = playBtnX + playBtnW + 2;
        int waveW = deleteBtnX - waveX - 2;
        int waveY = row1Y + 2;
        int waveH = 10;
        context.method_25294(waveX, waveY, waveX + waveW, waveY + waveH, 0xFF252525);

        String timeStr = String.format("%.1fs", duration);
        // The time label is right-aligned inside the waveform box, and bars that would reach it
        // are skipped below.
        int timeX = waveX + waveW - client.field_1772.method_1727(timeStr) - 4;

        int barCount = waveformHeights.length;
        // (132 - 6) / 20 = 6 px per bar, including 1 px spacing. A playback progress of 0.5
        // colours the first 10 bars green.
        int barWidth = (waveW - 6) / barCount;
        int progressBars = (int)(barCount * progress);
        for (int i = 0; i < barCount; i++) {
            int bx = waveX + 3 + i * barWidth;
            // For a label 16 px wide, timeX = x+136. Bar i starts at x+27+6i, so bars from i = 17
            // on would cross x+134 and are left out.
            if (bx + barWidth > timeX - 2) continue;
            int bh = Math.min(waveformHeights[i], waveH - 2);
            int by = waveY + (waveH - bh) / 2;
            context.method_25294(bx, by, bx + barWidth - 1, by + bh,
                    i < progressBars ? 0xFF55AA55 : 0xFF404040);
        }
        context.method_25303(client.field_1772, timeStr,
                timeX, row1Y + 3, 0xFFBBBBBB);

        // ── Строка 2: [GLOBAL] [LOCAL] [PRIVATE v] ───────────────────────────
        int row2Y    = row1Y + BTN_HEIGHT + 2;
        // (176 - 4) / 3 = 57, giving GLOBAL at x+2 and LOCAL at x+61. PRIVATE takes whatever
        // remains up to x+178, which is 58 px.
        int thirdWidth = (contentWidth - 4) / 3;

        globalBtnX = x + 2; globalBtnY = row2Y;
        globalBtnW = thirdWidth; globalBtnH = BTN_HEIGHT;
        boolean gH = isInArea(mouseX, mouseY, globalBtnX, globalBtnY, globalBtnW, globalBtnH);
        drawButton(context, globalBtnX, globalBtnY, globalBtnW, globalBtnH, gH);
        context.method_25300(client.field_1772, "GLOBAL",
                globalBtnX + globalBtnW / 2, globalBtnY + 3,
                gH ? 0xFF88FF88 : 0xFF55AA55);

        localBtnX = globalBtnX + globalBtnW + 2; localBtnY = row2Y;
        localBtnW = thirdWidth; localBtnH = BTN_HEIGHT;
        boolean lH = isInArea(mouseX, mouseY, localBtnX, localBtnY, localBtnW, localBtnH);
        drawButton(context, localBtnX, localBtnY, localBtnW, localBtnH, lH);
        context.method_25300(client.field_1772, "LOCAL",
                localBtnX + localBtnW / 2, localBtnY + 3,
                lH ? 0xFF8888FF : 0xFF5555AA);

        privateBtnX = localBtnX + localBtnW + 2; privateBtnY = row2Y;
        privateBtnW = width - 2 - privateBtnX + x; privateBtnH = BTN_HEIGHT;
        boolean pH = isInArea(mouseX, mouseY, privateBtnX, privateBtnY, privateBtnW, privateBtnH);
        drawButton(context, privateBtnX, privateBtnY, privateBtnW, privateBtnH,
                pH || playerListOpen);
        String privText = selectedPrivateTarget != null
                ? selectedPrivateTarget.name() : "PRIVATE";
        // Names longer than 8 characters keep 6 plus "..", so "abcdefghij" shows as "abcdef..",
        // and the arrow is appended after that.
        if (privText.length() > 8) privText = privText.substring(0, 6) + "..";
        privText += playerListOpen ? " ▲" : " ▼";
        context.method_25300(client.field_1772, privText,
                privateBtnX + privateBtnW / 2, privateBtnY + 3,
                pH || playerListOpen ? 0xFFFF88FF : 0xFFAA55AA);

        if (playerListOpen) renderPlayerList(context, client, mouseX, mouseY);
    }

    private void renderPlayerList(class_332 context, class_310 client,
                                   int mouseX, int mouseY) {
        // The filtered list is rebuilt on every call, so typing or players joining reshapes the
        // list on the next frame.
        List<class_640> players = getFilteredPlayers();
        int visibleCount = Math.min(PLAYER_LIST_MAX_VISIBLE, players.size());
        int listHeight   = SEARCH_HEIGHT + visibleCount * PLAYER_LIST_ITEM_HEIGHT + 4;

        playerListX = privateBtnX;
        // Grows upward from the button. With 3 players, listHeight is 14 + 36 + 4 = 54 and the
        // list top is 56 px above the button. It is 120 px wide from x+120, so it extends past the
        // panel's right edge.
        playerListY = privateBtnY - listHeight - 2;

        context.method_25294(playerListX - 2, playerListY - 2,
                playerListX + PLAYER_LIST_WIDTH + 2, privateBtnY - 2, 0xFF1A1A1A);

        int searchY = playerListY;
        context.method_25294(playerListX, searchY,
                playerListX + PLAYER_LIST_WIDTH, searchY + SEARCH_HEIGHT, 0xFF252525);
        String searchDisplay = searchQuery.isEmpty()
                ? "§7" + LangHelper.search() : searchQuery + "_";
        context.method_25303(client.field_1772, searchDisplay,
                playerListX + 4, searchY + 3, 0xFFFFFFFF);

        int itemY = searchY + SEARCH_HEIGHT + 2;
        // Shows at most eight rows, starting at scrollOffset.
        for (int i = scrollOffset;
             i < Math.min(scrollOffset + PLAYER_LIST_MAX_VISIBLE, players.size()); i++) {
            class_640 p = players.get(i);
            String name = p.method_2966().getName();
            boolean hov = isInArea(mouseX, mouseY,
                    playerListX, itemY, PLAYER_LIST_WIDTH, PLAYER_LIST_ITEM_HEIGHT);
            context.method_25294(playerListX, itemY,
                    playerListX + PLAYER_LIST_WIDTH,
                    itemY + PLAYER_LIST_ITEM_HEIGHT,
                    hov ? 0xFF3A3A3A : 0xFF252525);
            // Names over 14 characters keep 12 plus "..", because the row is only 120 px wide.
            String dn = name.length() > 14 ? name.substring(0, 12) + ".." : name;
            context.method_25303(client.field_1772, dn,
                    playerListX + 4, itemY + 2, hov ? 0xFFFFFFFF : 0xFFCCCCCC);
            itemY += PLAYER_LIST_ITEM_HEIGHT;
        }
    }

    /**
     * Fills the face, then draws a 1 px lighter edge on the top and left and a dark edge on the
     * bottom and right, giving a raised look.
     */
    private void drawButton(class_332 context, int bx, int by, int w, int h,
                             boolean hovered) {
        int bg  = hovered ? 0xFF484848 : 0xFF2E2E2E;
        int hi  = hovered ? 0xFF606060 : 0xFF404040;
        int dk  = 0xFF1A1A1A;
        context.method_25294(bx, by, bx + w, by + h, bg);
        context.method_25294(bx, by, bx + w - 1, by + 1, hi);
        context.method_25294(bx, by + 1, bx + 1, by + h - 1, hi);
        context.method_25294(bx + 1, by + h - 1, bx + w, by + h, dk);
        context.method_25294(bx + w - 1, by + 1, bx + w, by + h - 1, dk);
    }

    /**
     * Returns an empty list when client.method_1562() is null. Otherwise it drops the entry whose
     * name equals the local name from field_1724, keeps names containing the query
     * case-insensitively, and sorts the rest alphabetically ignoring case.
     */
    private List<class_640> getFilteredPlayers() {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) return new ArrayList<>();
        String myName = client.field_1724 != null
                ? client.field_1724.method_5477().getString() : "";
        return client.method_1562().method_2880().stream()
                .filter(e -> {
                    String n = e.method_2966().getName();
                    return !n.equals(myName)
                            && (searchQuery.isEmpty()
                            || n.toLowerCase().contains(searchQuery.toLowerCase()));
                })
                .sorted((a, b) -> a.method_2966().getName()
                        .compareToIgnoreCase(b.method_2966().getName()))
                .collect(Collectors.toList());
    }

    /**
     * Coordinates are truncated to ints before hit-testing. In IDLE and RECORDING, a click outside
     * the bar falls through to return false.
     */
    public boolean handleClick(double mouseX, double mouseY) {
        int mx = (int) mouseX, my = (int) mouseY;
        switch (state) {
            case IDLE -> {
                if (isInArea(mx, my, x, y, width, height)) {
                    startRecording(); return true;
                }
            }
            case RECORDING -> {
                if (isInArea(mx, my, x, y, width, height)) {
                    stopRecording(); return true;
                }
            }
            case PREVIEW -> { return handlePreviewClick(mx, my); }
        }
        return false;
    }

    private boolean handlePreviewClick(int mx, int my) {
        // While the list is open it is drawn over the panel and comes first. A click on the search
        // field does nothing, a click on a row sends to that player, a click on the drag bar drags,
        // and any other click closes the list without reaching the buttons below.
        if (playerListOpen) {
            List<class_640> players = getFilteredPlayers();
            int listHeight = SEARCH_HEIGHT
                    + Math.min(PLAYER_LIST_MAX_VISIBLE, players.size())
                    * PLAYER_LIST_ITEM_HEIGHT + 4;
            // Recomputes the list top the same way renderPlayerList does, so the hit areas match
            // the drawn rows as long as the filtered list is unchanged since that frame.
            int listY      = privateBtnY - listHeight - 2;
            if (isInArea(mx, my, playerListX, listY, PLAYER_LIST_WIDTH, SEARCH_HEIGHT))
                return true;
            int itemY = listY + SEARCH_HEIGHT + 2;
            for (int i = scrollOffset;
                 i < Math.min(scrollOffset + PLAYER_LIST_MAX_VISIBLE, players.size()); i++) {
                if (isInArea(mx, my, playerListX, itemY,
                        PLAYER_LIST_WIDTH, PLAYER_LIST_ITEM_HEIGHT)) {
                    selectPlayer(players.get(i));
                    return true;
                }
                itemY += PLAYER_LIST_ITEM_HEIGHT;
            }
            // The drag bar is the one place outside the list that leaves it open, so the panel can
            // be moved while picking a player.
            if (!isInArea(mx, my, x, y, width, DRAG_BAR_HEIGHT)) {
                playerListOpen = false; searchQuery = ""; return true;
            }
        }
        // Drag handle
        if (isInArea(mx, my, x, y, width, DRAG_BAR_HEIGHT)) {
            dragging    = true;
            // Saves where inside the panel the press happened; handleDragTick then moves the panel
            // by this offset until the button is released.
            dragOffsetX = mx - x;
            dragOffsetY = my - y;
            return true;
        }
        if (isInArea(mx, my, playBtnX, playBtnY, playBtnW, playBtnH)) {
            AudioPlayer p = AudioPlayer.getInstance();
            // One button toggles: a second click stops playback, and otherwise the last
            // recording's frames are played from the start.
            if (p.isPlaying()) p.stop();
            else p.play(AudioRecorder.getInstance().getLastRecording());
            return true;
        }
        if (isInArea(mx, my, deleteBtnX, deleteBtnY, deleteBtnW, deleteBtnH)) {
            reset(); return true;
        }
        if (isInArea(mx, my, globalBtnX, globalBtnY, globalBtnW, globalBtnH)) {
            // Sending always ends in reset, which also clears the recorder's last recording, so
            // each take can be sent once.
            if (onSend != null) onSend.accept(new SendResult(SendTarget.GLOBAL, null));
            reset(); return true;
        }
        if (isInArea(mx, my, localBtnX, localBtnY, localBtnW, localBtnH)) {
            if (onSend != null) onSend.accept(new SendResult(SendTarget.LOCAL, null));
            reset(); return true;
        }
        if (isInArea(mx, my, privateBtnX, privateBtnY, privateBtnW, privateBtnH)) {
            if (playerListOpen && selectedPrivateTarget != null) {
                if (onSend != null)
                    onSend.accept(new SendResult(SendTarget.PRIVATE, selectedPrivateTarget));
                reset();
            } else {
                playerListOpen = !playerListOpen;
                scrollOffset   = 0;
                searchQuery    = "";
            }
            return true;
        }
        return false;
    }

    /**
     * Picking a player sends straight away rather than just marking a choice; reset then clears
     * the target again.
     */
    private void selectPlayer(class_640 entry) {
        selectedPrivateTarget = new PrivateTarget(
                entry.method_2966().getId(), entry.method_2966().getName());
        playerListOpen = false;
        searchQuery    = "";
        if (onSend != null)
            onSend.accept(new SendResult(SendTarget.PRIVATE, selectedPrivateTarget));
        reset();
    }

    /**
     * Positive amounts scroll toward the top. With 12 players, maxScroll is 4, so offset 3 with
     * amount -2 clamps from 5 to 4. Fractional amounts truncate toward zero, so 0.5 does nothing,
     * and the event is used whenever the list is open.
     */
    public boolean handleScroll(double mouseX, double mouseY, double amount) {
        if (playerListOpen) {
            int maxScroll = Math.max(0, getFilteredPlayers().size() - PLAYER_LIST_MAX_VISIBLE);
            scrollOffset  = Math.max(0, Math.min(scrollOffset - (int) amount, maxScroll));
            return true;
        }
        return false;
    }

    /**
     * Backspace trims one character and jumps back to the top. Escape closes the list. Enter sends
     * to the first match and does nothing when there are no matches.
     */
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (playerListOpen && state == State.PREVIEW) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                scrollOffset = 0; return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                playerListOpen = false; searchQuery = ""; return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                List<class_640> p = getFilteredPlayers();
                if (!p.isEmpty()) selectPlayer(p.get(0));
                return true;
            }
        }
        return false;
    }

    /**
     * Only letters, digits and '_' are accepted into the query, and every accepted character
     * resets the scroll to the top.
     */
    public boolean handleCharTyped(char chr, int modifiers) {
        if (playerListOpen && state == State.PREVIEW
                && (Character.isLetterOrDigit(chr) || chr == '_')) {
            searchQuery += chr; scrollOffset = 0; return true;
        }
        return false;
    }

    /**
     * Half-open bounds: a point on the left or top edge is inside, and one on the right or bottom
     * edge is not, so touching buttons never both match.
     */
    private boolean isInArea(double mx, double my, int ax, int ay, int w, int h) {
        return mx >= ax && mx < ax + w && my >= ay && my < ay + h;
    }

    /**
     * The state is set before updateX so the new x uses TOTAL_WIDTH for the recording bar.
     */
    private void startRecording() {
        this.state      = State.RECORDING;
        this.blinkTimer = 0;
        updateX(this.screenWidth);
        AudioRecorder.getInstance().startRecording();
    }

    /**
     * With no recording, or with only an empty one, the widget returns to IDLE instead of showing
     * PREVIEW.
     */
    private void stopRecording() {
        AudioRecorder.getInstance().stopRecordingWithoutPlayback();
        if (AudioRecorder.getInstance().hasRecording()) {
            generateRealWaveform();
            state = State.PREVIEW;
            ModConfig cfg = ModConfig.get();
            // Without a saved position, the panel grows upward from the REC bar. From y = 200, y
            // becomes 200 + 14 - 44 = 170, and the panel's bottom stays at 214.
            if (cfg.previewX != null && cfg.previewY != null) {
                x = cfg.previewX;
                y = cfg.previewY;
            } else {
                boolean right = cfg.isButtonRight();
                x = right ? screenWidth - TOTAL_WIDTH - 4 : 4;
                // The panel grows upward from the REC bar's bottom edge, above the chat input,
                // where onChatReopened places it too.
                y += BTN_HEIGHT - getActualHeight();
            }
        } else {
            state = State.IDLE;
            updateX(this.screenWidth);
        }
    }

    /**
     * Returns to IDLE from any state, closes the list and ends any drag. It also stops playback
     * and asks the recorder to drop its last recording, so the next PREVIEW shows a new take.
     */
    public void reset() {
        state = State.IDLE;
        blockChatClicks = false;
        playerListOpen  = false;
        searchQuery     = "";
        scrollOffset    = 0;
        selectedPrivateTarget = null;
        dragging        = false;
        updateX(this.screenWidth);
        AudioPlayer.getInstance().stop();
        AudioRecorder.getInstance().clearLastRecording();
    }

    /**
     * Meant to run once per client tick, independent of render.
     */
    public void tick() {
        // This auto-stops once the duration reaches the limit, or once the recorder has stopped by
        // itself at the limit, which then moves the widget into PREVIEW just as a click would.
        int maxSec = AudioRecorder.getInstance().getMaxDurationSeconds();
        // The limit is reread on every tick, and the check applies only in RECORDING, so in any
        // other state tick does nothing.
        if (state == State.RECORDING && (!AudioRecorder.getInstance().isRecording()
                || AudioRecorder.getInstance().getRecordingDuration() >= maxSec))
            stopRecording();
    }

}
