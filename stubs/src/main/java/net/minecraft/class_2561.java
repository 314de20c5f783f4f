// Stand-in for Minecraft's Text (class_2561): literal content, a style and appended siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    /**
     * A plain string here, while Minecraft's Text returns a TextContent.
     */
    String content();

    class_2583 getStyle();

    List<class_2561> getSiblings();

    static class_5250 method_43470(String text) { return new class_5250(text); }

    static class_5250 method_43473() { return new class_5250(""); }

    /** The plain text of this text and its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, s) -> sb.append(s), class_2583.field_24360);
        return sb.toString();
    }

    /** Calls the visitor with each piece of text and its resolved style, in order. */
    default void visit(java.util.function.BiConsumer<class_2583, String> visitor, class_2583 parent) {
        class_2583 style = getStyle().withParent(parent);
        if (!content().isEmpty()) visitor.accept(style, content());
        for (class_2561 sibling : getSiblings()) sibling.visit(visitor, style);
    }
}
