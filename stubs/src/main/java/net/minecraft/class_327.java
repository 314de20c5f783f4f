// Stand-in for Minecraft's TextRenderer (class_327): the widths of Minecraft's default font, 9 px a line.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    /** Minecraft's sixteen formatting colours, for the § codes in plain strings. */
    static final int[] CODE_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // A § code adds no width and bold is ignored; Minecraft widens each character after §l
            // by 1 px.
            if (cp == '§' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            width += charWidth(cp);
            i += Character.charCount(cp);
        }
        return width;
    }

    public int charWidth(int codePoint) {
        switch (codePoint) {
            case ' ': return 4;
            case 'i': case '!': case ',': case '.': case ':': case ';': case '|': case '\'': return 2;
            case 'l': case '`': return 3;
            case 'I': case 't': case '[': case ']': case '(': case ')': case '{': case '}': case '*': case '"': return 4;
            case 'f': case 'k': case '<': case '>': return 5;
            default: return 6;
        }
    }
}
