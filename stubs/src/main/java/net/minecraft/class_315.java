// Stand-in for Minecraft's GameOptions (class_315): the language and the chat scale.
package net.minecraft;

public class class_315 {
    public String field_1883 = "en_us";
    private final class_7172<Double> chatScale = new class_7172<>(1.0);

    public class_7172<Double> method_42554() { return chatScale; }
}
