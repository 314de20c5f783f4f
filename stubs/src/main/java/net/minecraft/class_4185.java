// Stand-in for Minecraft's ButtonWidget (class_4185), its builder (class_7840) and press action (class_4241).
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) { onPress.onPress(this); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keypad Enter (335) does not press here, though Minecraft's buttons take it along with
        // Enter and Space.
        if (!method_25370() || (keyCode != 257 && keyCode != 32)) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hovered = method_25405(mouseX, mouseY);
        // Flat grey fills are drawn where Minecraft draws its button sprites.
        context.method_25294(x, y, x + width, y + height, hovered ? 0xFF6E6E6E : 0xFF4A4A4A);
        class_327 tr = class_310.method_1551().field_1772;
        context.method_27534(tr, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
