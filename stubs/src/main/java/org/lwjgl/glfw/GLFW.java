// Stand-in for LWJGL's GLFW: the constants the mod uses and glfwGetMouseButton, answered from the
// client stand-in's mouse state (there is no real window or mouse).
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_BACKSPACE = 259;

    private static final boolean[] BUTTONS = new boolean[8];

    public static int glfwGetMouseButton(long window, int button) {
        // Ignores the window; out-of-range buttons throw, unlike GLFW.
        return BUTTONS[button] ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** Set by the client stand-in when a mouse button goes down or up. */
    public static void setMouseButton(int button, boolean down) { BUTTONS[button] = down; }
}
