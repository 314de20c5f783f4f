// Stand-in for Minecraft's Formatting (class_124): the colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1068(0xFFFFFF), // WHITE
    field_1080(0xAAAAAA), // GRAY
    field_1060(0x55FF55), // GREEN
    field_1063(0x555555); // DARK_GRAY

    private final int color;

    class_124(int color) { this.color = color; }

    public Integer getColorValue() { return color; }
}
