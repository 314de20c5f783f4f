// Stand-in for Minecraft's MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) { this.content = content; }

    @Override
    public String content() { return content; }

    @Override
    public class_2583 getStyle() { return style; }

    @Override
    public List<class_2561> getSiblings() { return siblings; }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /**
     * Only the formatting's color value is applied here, while Minecraft's MutableText also
     * applies formats such as bold or italic this way.
     */
    public class_5250 method_27692(class_124 formatting) {
        style = style.withColor(formatting.getColorValue());
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String toString() { return getString(); }
}
