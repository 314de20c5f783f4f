// Stand-in for Minecraft's DrawContext (class_332): draws fills, text and textures onto a 640x360 image
// with Java2D and keeps every text drawn, so a frame can be printed.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class class_332 {
    public record DrawnText(int x, int y, int color, String text) {}

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<DrawnText> texts = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private static boolean glyphsUnavailable = false;

    public class_332(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
        this.graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
    }

    public BufferedImage getImage() { return image; }

    public List<DrawnText> getTexts() { return texts; }

    public class_4587 method_51448() { return matrices; }

    /** How far later drawing is shifted right by the matrices' translation. */
    private int offsetX() { return (int) matrices.x; }

    /**
     * Only the matrices' x translation reaches drawing; Minecraft applies the whole matrix, so y
     * shifts and scaling are lost here.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2) + offsetX(), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        // No shadow is drawn; the shadow only adds 1 to the returned x, as in Minecraft.
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_35720(textRenderer, ordered(text), centerX - textRenderer.method_1727(text.getString()) / 2, y, color);
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        color = opaqueIfUnset(color);
        texts.add(new DrawnText(x + offsetX(), y, color, text.replaceAll("§.", "")));
        int cx = x;
        int current = color;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '§' && i + 1 < text.length()) {
                int code = Character.digit(text.charAt(i + 1), 16);
                // Any code that is not a hex digit, such as §l, restores the base colour here;
                // Minecraft keeps the colour for format codes and resets only on §r.
                current = code >= 0 ? (color & 0xFF000000) | class_327.CODE_COLORS[code] : color;
                i += 2;
                continue;
            }
            drawGlyph(cp, cx, y, current);
            cx += textRenderer.charWidth(cp);
            i += Character.charCount(cp);
        }
        return cx + (shadow ? 1 : 0);
    }

    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        int base = opaqueIfUnset(color);
        StringBuilder plain = new StringBuilder();
        int[] cx = {x};
        text.accept((index, style, codePoint) -> {
            int c = style.getColor() != null ? (base & 0xFF000000) | style.getColor() : base;
            drawGlyph(codePoint, cx[0], y, c);
            cx[0] += textRenderer.charWidth(codePoint);
            plain.appendCodePoint(codePoint);
            return true;
        });
        texts.add(new DrawnText(x + offsetX(), y, base, plain.toString()));
        return cx[0] + 1;
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            // Minecraft logs a missing texture and draws its missing-texture pattern; this stub
            // throws instead.
            if (in == null) throw new IllegalStateException("Missing texture " + texture);
            BufferedImage tex = ImageIO.read(in);
            graphics.drawImage(tex, x + offsetX(), y, x + offsetX() + width, y + height, (int) u, (int) v,
                    (int) u + width * tex.getWidth() / textureWidth, (int) v + height * tex.getHeight() / textureHeight, null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Unreadable texture " + texture, e);
        }
    }

    /** Minecraft 1.21.1 draws a text colour whose alpha bits are all clear as opaque. */
    private static int opaqueIfUnset(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    private void drawGlyph(int codePoint, int x, int y, int color) {
        if (Character.isWhitespace(codePoint)) return;
        graphics.setColor(new Color(color, true));
        if (!glyphsUnavailable) {
            try {
                // Glyphs come from Java's 8 pt monospaced font, not Minecraft's, though the
                // advance uses its widths.
                graphics.drawString(new String(Character.toChars(codePoint)), x + offsetX(), y + 7);
                return;
            } catch (Throwable e) { // a machine without fonts: draw each glyph as a small block
                glyphsUnavailable = true;
            }
        }
        graphics.fillRect(x + offsetX(), y + 1, 4, 6);
    }

    /** A text as one line of styled code points. */
    public static class_5481 ordered(class_2561 text) {
        List<class_2583> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        flatten(text, styles, codePoints);
        return ordered(styles, codePoints);
    }

    /** Each code point of a text, with its resolved style at the same index. */
    static void flatten(class_2561 text, List<class_2583> styles, List<Integer> codePoints) {
        text.visit((style, s) -> s.codePoints().forEach(cp -> {
            styles.add(style);
            codePoints.add(cp);
        }), class_2583.field_24360);
    }

    static class_5481 ordered(List<class_2583> styles, List<Integer> codePoints) {
        List<class_2583> s = List.copyOf(styles);
        List<Integer> c = List.copyOf(codePoints);
        return visitor -> {
            for (int i = 0; i < c.size(); i++) {
                if (!visitor.accept(i, s.get(i), c.get(i))) return false;
            }
            return true;
        };
    }
}
