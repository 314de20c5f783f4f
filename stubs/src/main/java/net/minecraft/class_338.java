// Stand-in for Minecraft's ChatHud (class_338): keeps messages, wraps them at 320 px and draws them
// bottom-up, each line through DrawContext.method_35720 shifted 4 px right by the matrices, fading
// unfocused lines after 10 s.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    /**
     * Fixed here; Minecraft derives 320 px from its default chat width option and also scales
     * drawing by the chat scale, which this stub never reads.
     */
    private static final int WIDTH = 320;
    private static final int LINE_HEIGHT = 9;

    private record Line(class_5481 text, int addedTick) {}

    private final class_310 client;
    /** Newest first, as Minecraft keeps its visible lines. */
    private final List<Line> lines = new ArrayList<>();
    private final List<class_2561> messages = new ArrayList<>();
    private int scrolledLines = 0;

    public class_338(class_310 client) {
        this.client = client;
    }

    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    public void method_44811(class_2561 message, class_7469 signatureData, class_7591 indicator) {
        // Minecraft keeps messages newest first and drops those past 100; this list grows oldest
        // first with no cap.
        messages.add(message);
        for (class_5481 line : wrap(message)) {
            lines.add(0, new Line(line, client.getTicks()));
        }
        while (lines.size() > 100) lines.remove(lines.size() - 1);
    }

    public List<class_2561> getMessages() { return messages; }

    public void scroll(int amount) {
        scrolledLines = Math.max(0, Math.min(scrolledLines + amount, Math.max(0, lines.size() - 20)));
    }

    public void resetScroll() { scrolledLines = 0; }

    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        // Fixed counts; Minecraft takes them from the focused and unfocused chat height options.
        int visibleLines = focused ? 20 : 10;
        int bottom = client.method_22683().method_4502() - 40;
        context.method_51448().method_22903();
        context.method_51448().method_46416(4, 0, 0);
        for (int r = 0; r + scrolledLines < lines.size() && r < visibleLines; r++) {
            Line line = lines.get(r + scrolledLines);
            int age = currentTick - line.addedTick();
            if (age >= 200 && !focused) continue;
            double opacity = focused ? 1.0 : fade(age);
            int alpha = (int) (255.0 * opacity);
            if (alpha <= 3) continue;
            int y = bottom - r * LINE_HEIGHT;
            context.method_25294(-4, y - LINE_HEIGHT, WIDTH + 4, y, (int) (alpha * 0.5) << 24);
            context.method_35720(client.field_1772, line.text(), 0, y - 8, 0xFFFFFF + (alpha << 24));
        }
        context.method_51448().method_22909();
    }

    private static double fade(int age) {
        double d = Math.max(0.0, Math.min(1.0, (1.0 - age / 200.0) * 10.0));
        return d * d;
    }

    /** Breaks a message into lines of at most 320 px, at the last space where there is one. */
    private List<class_5481> wrap(class_2561 message) {
        List<class_2583> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        class_332.flatten(message, styles, codePoints);

        List<class_5481> result = new ArrayList<>();
        int start = 0;
        while (start < codePoints.size()) {
            int width = 0;
            int end = start;
            int lastSpace = -1;
            while (end < codePoints.size() && width + client.field_1772.charWidth(codePoints.get(end)) <= WIDTH) {
                if (codePoints.get(end) == ' ') lastSpace = end;
                width += client.field_1772.charWidth(codePoints.get(end));
                end++;
            }
            if (end < codePoints.size() && lastSpace > start) end = lastSpace + 1;
            if (end == start) end++;
            result.add(class_332.ordered(styles.subList(start, end), codePoints.subList(start, end)));
            start = end;
        }
        if (result.isEmpty()) result.add(visitor -> true);
        return result;
    }
}
