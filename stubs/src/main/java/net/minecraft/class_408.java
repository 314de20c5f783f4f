// Stand-in for Minecraft's ChatScreen (class_408): the chat input at the bottom; Enter sends the line.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat screen"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("chat"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_25395(field_2382);
    }

    @Override
    public void method_25432() {
        field_22787.getChatHud().resetScroll();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            field_22787.method_1507(null);
            return true;
        }
        if (keyCode == 257 || keyCode == 335) { // Enter
            String line = field_2382.method_1882().trim();
            // No sent-message history or command suggestions, unlike Minecraft's chat screen.
            if (!line.isEmpty()) field_22787.sendChatLine(line);
            field_22787.method_1507(null);
            return true;
        }
        return field_2382.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Raw wheel amount; Minecraft clamps it to one notch and scrolls 7 lines a notch unless
        // Shift is held.
        field_22787.getChatHud().scroll((int) verticalAmount);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
