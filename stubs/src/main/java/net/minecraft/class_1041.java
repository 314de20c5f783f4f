// Stand-in for Minecraft's Window (class_1041): a fixed 640x360 scaled screen, no real window.
package net.minecraft;

public class class_1041 {
    public long method_4490() { return 1L; }

    /**
     * A fixed 640 in this stub, unlike Minecraft, where it follows window size and GUI scale.
     */
    public int method_4486() { return 640; }

    public int method_4502() { return 360; }
}
