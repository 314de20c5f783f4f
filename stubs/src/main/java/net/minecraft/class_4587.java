// Stand-in for Minecraft's MatrixStack (class_4587): only the x translation, which the chat HUD uses to
// shift its lines right; push saves it, pop restores it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<Float> saved = new ArrayDeque<>();
    float x = 0;

    public void method_22903() { saved.push(x); }

    /**
     * Only x moves here; Minecraft's translate moves along all three axes.
     */
    public void method_46416(float x, float y, float z) { this.x += x; }

    public void method_22909() { x = saved.pop(); }
}
