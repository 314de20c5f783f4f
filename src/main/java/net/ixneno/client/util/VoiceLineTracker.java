package net.ixneno.client.util;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks a single voice message instance across multi-line continuous rendering.
 * Works for any number of voice messages as long as they don't overlap visually
 * (a new message always starts after the previous one ends in the chat scroll).
 *
 * Robustness:
 * - Locking: accumulated text survives one external reset() mid-parse
 * - Y-gap detection: prevents accidental merging of unrelated messages
 * - Duplicate trigger detection: stops accumulation when a second instance appears
 */
@Environment(EnvType.CLIENT)
public class VoiceLineTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("VoiceLineTracker");

    // Debug logging disabled
    private static final boolean DEBUG = false;

    /**
     * All tracker state is static and unsynchronized, so process() and reset() must run on one
     * thread, the render thread, in reading order: a message's first line, then the lines under it.
     */
    private static StringBuilder accumulatedText = new StringBuilder();
    private static int firstLineY = -1;
    private static int firstLineX = -1;
    private static float firstLineOpacity = 1.0f;
    private static boolean insideVoiceMessage = false;

    // Y coordinate of the last line processed (used for gap detection)
    private static int lastProcessedY = Integer.MIN_VALUE;

    // How many continuation lines we have accumulated
    private static int accumulatedLines = 0;

    // Safety: max lines to accumulate before force-resetting (prevents runaway)
    private static final int MAX_ACCUMULATED_LINES = 8;

    // Max pixel gap between consecutive lines to be considered the same message.
    // Normal Minecraft line spacing is 9px.
    private static final int MAX_LINE_GAP = 30;

    // Lock: while accumulating, the next external reset() call is skipped
    // so partially accumulated text is not lost
    private static boolean accumulationLocked = false;

    // Debug bookkeeping
    private static long lastDebugTime = 0L;
    /**
     * Counted on every process() call but only read by the disabled debug output.
     */
    private static int debugFrameCount = 0;

    @Environment(EnvType.CLIENT)
    public enum Action {
        /** Render widget instead of text */
        RENDER_WIDGET,
        /** Hide this line (part of multi-line voice message, not yet parsed) */
        HIDE,
        /** Draw text normally */
        DRAW_NORMAL
    }

    @Environment(EnvType.CLIENT)
    public record Result(Action action, int x, int y, float opacity,
                         UUID messageId, float duration,
                         String senderName, MarkerParser.MessageType type) {}

    private static void debug(String msg, Object... args) {
        // All debug logging disabled
    }

    /**
     * Process a single chat line during overlay rendering.
     *
     * Flow:
     * 1. If insideVoiceMessage -> accumulate this line (with gap check), try parse
     *    - If gap > MAX_LINE_GAP: parse accumulated as-is and render it, otherwise drop it
     *    - If parsed: return RENDER_WIDGET, reset accumulation
     *    - If not parsed: return HIDE
     * 2. If NOT in multi-line mode:
     *    - Try to parse this line alone (maybe marker is on one line)
     *    - If parsed: return RENDER_WIDGET
     *    - If not parsed but contains trigger: start accumulation, return HIDE
     *    - Otherwise: return DRAW_NORMAL
     */
    public static Result process(String text, int x, int y, float opacity) {
        debugFrameCount++;
        debug("[TRACKER] process(): text='{}' x={} y={} opacity={} insideVM={} lines={} locked={}",
            truncate(text, 80), x, y, opacity, insideVoiceMessage, accumulatedLines, accumulationLocked);

        // ====== GUARD: Max accumulated lines ======
        if (insideVoiceMessage && accumulatedLines >= MAX_ACCUMULATED_LINES) {
            debug("[TRACKER] MAX_ACCUMULATED_LINES reached ({}), resetting. Accumulated: '{}'",
                accumulatedLines, truncate(accumulatedText.toString(), 120));
            resetAccumulation();
        }

        // ====== GUARD: Y-gap check — detect if we jumped to a new message ======
        if (insideVoiceMessage && lastProcessedY != Integer.MIN_VALUE) {
            // Absolute value, so a jump either up or down the screen counts as a gap.
            int gap = Math.abs(y - lastProcessedY);
            if (gap > MAX_LINE_GAP) {
                debug("[TRACKER] GAP too large: {} (max {}), y={} lastY={}. Accumulated: '{}'",
                    gap, MAX_LINE_GAP, y, lastProcessedY, truncate(accumulatedText.toString(), 120));

                // Try to parse what we have accumulated so far
                Optional<MarkerParser.VoiceMarkerData> lastTry = MarkerParser.parse(accumulatedText.toString());
                if (lastTry.isPresent()) {
                    MarkerParser.VoiceMarkerData data = lastTry.get();
                    debug("[TRACKER] GAP reset BUT parsed successfully! messageId={}", data.messageId());
                    // Return the parsed message and reset accumulation
                    int rx = firstLineX >= 0 ? firstLineX : x;
                    int ry = firstLineY >= 0 ? firstLineY : y;
                    // Zero opacity from the first line is treated as unset and replaced with the
                    // current line's opacity.
                    float ro = firstLineOpacity > 0 ? firstLineOpacity : opacity;
                    resetAccumulation();
                    // Set after resetAccumulation() and the current line is not examined at all,
                    // so a trigger on it is missed for this call.
                    lastProcessedY = y;
                    return new Result(Action.RENDER_WIDGET, rx, ry, ro,
                        data.messageId(), data.duration(), data.senderName(), data.type());
                }

                // Could not parse — just drop the stale accumulation and continue with new text
                debug("[TRACKER] GAP reset, could not parse. Dropping accumulated text.");
                resetAccumulation();
            }
        }

        // Updated for every line, including lines outside a voice message, so the gap check always
        // measures from the line just before.
        lastProcessedY = y;

        // ====== CASE 1: Inside voice message accumulation ======
        if (insideVoiceMessage) {
            // Check for event where a completely new voice message appears
            boolean isNewMessageTrigger = text.contains("\ud83d\udd0a") || text.contains("[\u25b6") || text.contains("[>");

            // With fewer than 2 lines held, a trigger is appended as a continuation rather than
            // starting a new message.
            if (isNewMessageTrigger && accumulatedLines >= 2) {
                // It looks like new message started. If we already have 2+ lines accumulated,
                // it's safe to try parsing the previous attempt before overwriting.
                debug("[TRACKER] New voice trigger while accumulating (lines={}). Trying to parse accumulated...", accumulatedLines);
                Optional<MarkerParser.VoiceMarkerData> parsed = MarkerParser.parse(accumulatedText.toString());
                if (parsed.isPresent()) {
                    MarkerParser.VoiceMarkerData data = parsed.get();
                    debug("[TRACKER] Parsed previous message: {} before new trigger", data.messageId());

                    int rx = firstLineX >= 0 ? firstLineX : x;
                    int ry = firstLineY >= 0 ? firstLineY : y;
                    float ro = firstLineOpacity > 0 ? firstLineOpacity : opacity;

                    // Reset and start fresh accumulation for this new line
                    resetAccumulation();
                    // The new line becomes the start of the next accumulation even though this
                    // call returns the widget of the previous message.
                    startAccumulationSilent(text, x, y, opacity);

                    return new Result(Action.RENDER_WIDGET, rx, ry, ro,
                        data.messageId(), data.duration(), data.senderName(), data.type());
                } else {
                    // Could not parse - possibly it's a totally new message that shares the bottom line?
                    debug("[TRACKER] Could not parse accumulated before new trigger, resetting");
                    resetAccumulation();
                    // Read this line afresh: a whole marker on it is drawn at once, else it starts the next one
                    return process(text, x, y, opacity);
                }
            }

            // Accumulate this line
            accumulatedText.append(text);
            // Counted before the parse, so the guard at the top of the next call sees this line.
            accumulatedLines++;
            // Lock accumulation so external reset() calls don't destroy partial parse
            accumulationLocked = true;

            String accumulated = accumulatedText.toString();
            debug("[TRACKER] Accumulated line {}: total='{}' (len={})",
                accumulatedLines, truncate(accumulated, 120), accumulated.length());

            Optional<MarkerParser.VoiceMarkerData> parsed = MarkerParser.parse(accumulated);
            if (parsed.isPresent()) {
                MarkerParser.VoiceMarkerData data = parsed.get();
                debug("[TRACKER] === PARSED SUCCESSFULLY === messageId={} duration={} sender={} type={}",
                    data.messageId(), data.duration(), data.senderName(), data.type());

                lastDebugTime = System.currentTimeMillis();

                int rx = firstLineX >= 0 ? firstLineX : x;
                int ry = firstLineY >= 0 ? firstLineY : y;
                float ro = firstLineOpacity > 0 ? firstLineOpacity : opacity;

                resetAccumulation();

                return new Result(Action.RENDER_WIDGET, rx, ry, ro,
                    data.messageId(), data.duration(), data.senderName(), data.type());
            }

            // Check if accumulated text has [VM: and closing ] — debug only
            boolean hasVMStart = accumulated.contains("[VM:");
            // Both values feed only debug output and the unused parse below, and never change the
            // returned action.
            boolean hasClosingBracket = accumulated.contains("]") &&
                accumulated.indexOf("]", accumulated.indexOf("[VM:")) > 0;

            debug("[TRACKER] Not yet parseable. hasVMStart={} hasClosingBracket={}", hasVMStart, hasClosingBracket);

            if (hasVMStart && hasClosingBracket) {
                // Extract just the marker part for debug
                int vmStart = accumulated.indexOf("[VM:");
                int vmEnd = accumulated.indexOf("]", vmStart);
                if (vmEnd > 0) {
                    String marker = accumulated.substring(vmStart, vmEnd + 1);
                    debug("[TRACKER] Extracted marker candidate: '{}' (len={})", marker, marker.length());
                    // Force parse attempt
                    Optional<MarkerParser.VoiceMarkerData> markerParse = MarkerParser.parse(marker);
                    debug("[TRACKER] Direct marker parse result: {}", markerParse.isPresent() ? "SUCCESS" : "FAIL");
                }
            }

            // Hide this line - it's part of multi-line voice message
            return new Result(Action.HIDE, 0, 0, 0, null, 0, null, null);
        }

        // ====== CASE 2: Not in voice message accumulation yet ======
        // Check if this specific line contains voice message markers

        // First check the line by itself — marker might be entirely on this line
        boolean isVoiceTrigger = text.contains("\ud83d\udd0a") || text.contains("[\u25b6") || text.contains("[>");
        // Also matched without a trigger, so a line that starts mid-message at "[VM:" still begins
        // accumulation.
        boolean hasMarkerStart = text.contains("[VM:");

        // If we see [VM: but no trigger, might be the continuation-only line
        if (hasMarkerStart) {
            debug("[TRACKER] Found [VM: in single line, trying direct parse...");
            Optional<MarkerParser.VoiceMarkerData> directParse = MarkerParser.parse(text);
            if (directParse.isPresent()) {
                MarkerParser.VoiceMarkerData data = directParse.get();
                debug("[TRACKER] === DIRECT PARSE SUCCESS === messageId={}", data.messageId());
                lastDebugTime = System.currentTimeMillis();
                // A marker complete on one line is drawn at that line's own position and does not
                // touch accumulation state.
                return new Result(Action.RENDER_WIDGET, x, y, opacity,
                    data.messageId(), data.duration(), data.senderName(), data.type());
            }
            debug("[TRACKER] Direct parse failed, will accumulate");
        }

        // Check for trigger — start accumulation
        if (isVoiceTrigger || hasMarkerStart) {
            debug("[TRACKER] Starting accumulation. trigger={} markerStart={}", isVoiceTrigger, hasMarkerStart);
            lastDebugTime = System.currentTimeMillis();
            return startAccumulation(text, x, y, opacity);
        }

        // Nothing voice-related — draw normally
        return new Result(Action.DRAW_NORMAL, 0, 0, 0, null, 0, null, null);
    }

    /**
     * Start accumulating continuation lines (begin multi-line voice message tracking).
     *
     * @param text the current line text
     * @param x x coordinate
     * @param y y coordinate
     * @param opacity opacity
     * @return HIDE action (this line will be hidden as part of multi-line message)
     */
    private static Result startAccumulation(String text, int x, int y, float opacity) {
        startAccumulationSilent(text, x, y, opacity);
        return new Result(Action.HIDE, 0, 0, 0, null, 0, null, null);
    }

    /**
     * Replaces any earlier accumulation without checking it; callers reset or parse first.
     */
    private static void startAccumulationSilent(String text, int x, int y, float opacity) {
        insideVoiceMessage = true;
        accumulationLocked = true;
        firstLineX = x;
        firstLineY = y;
        firstLineOpacity = opacity;
        accumulatedText = new StringBuilder();
        accumulatedText.append(text);
        accumulatedLines = 1;

        debug("[TRACKER] Accumulation started at x={} y={}", x, y);
    }

    /**
     * Reset all accumulation state — but only if not locked mid-parse.
     */
    public static void reset() {
        // Once accumulation has begun, the first reset() is ignored so that a partial marker lasts
        // into the next frame, and the lock is then cleared; a second reset() with no process()
        // call in between does clear the state.
        if (accumulationLocked) {
            debug("[TRACKER] reset() called but LOCKED (lines={}), skipping", accumulatedLines);
            // Don't reset while locked — wait for process() to finish
            // But reset if it's been too long (handled by MAX_ACCUMULATED_LINES)
        } else {
            if (insideVoiceMessage) {
                debug("[TRACKER] reset() called, was accumulating \u2014 resetting. Had: '{}'",
                    truncate(accumulatedText.toString(), 80));
            }
            resetAccumulation();
            // lastProcessedY is only cleared here, not in resetAccumulation(), so the gap check
            // still works across messages inside one frame.
            lastProcessedY = Integer.MIN_VALUE;
        }
        // Also unlock when reset is called (new overlay frame)
        accumulationLocked = false;
    }

    private static void resetAccumulation() {
        accumulatedText = new StringBuilder();
        firstLineY = -1;
        firstLineX = -1;
        firstLineOpacity = 1.0f;
        insideVoiceMessage = false;
        accumulatedLines = 0;
        // Clearing the lock here means a reset() right after a completed or dropped message takes
        // full effect.
        accumulationLocked = false;
    }

    private static String truncate(String s, int maxLen) {
        if (s == null) return "null";
        if (s.length() <= maxLen) return s;
        // Example: a 100-character string with maxLen 80 gives the first 80 characters followed by
        // "...(100)".
        return s.substring(0, maxLen) + "...(" + s.length() + ")";
    }
}
